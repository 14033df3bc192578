/*
 * Feeds a ListView from a list of board posts that stays the caller's own. The caller changes that
 * same list and then calls updateDisplay so the rows are rebuilt.
 */
package com.jalsarel.mygirlfriend.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.jalsarel.mygirlfriend.R
import com.jalsarel.mygirlfriend.model.WhatTodayBoardItem

/**
 * The rows of a board: writer's nickname, text and time.
 */
class BoardListAdapter(private val context: Context, private val list: ArrayList<WhatTodayBoardItem>) : BaseAdapter()
{
    override fun getCount(): Int = list.size

    override fun getItem(position: Int): WhatTodayBoardItem = list[position]

    /**
     * The row id is the post's own id, not its position.
     */
    override fun getItemId(position: Int): Long = list[position].id.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View
    {
        // A recycled row is filled in again field by field, so none of the previous post's text
        // stays behind.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.board_list_item, parent, false)
        val item = list[position]
        view.findViewById<TextView>(R.id.board_item_nickname).text = item.nickName
        view.findViewById<TextView>(R.id.board_item_content).text = item.content
        view.findViewById<TextView>(R.id.board_item_date).text = item.regDate
        return view
    }

    fun updateDisplay()
    {
        notifyDataSetChanged()
    }
}
