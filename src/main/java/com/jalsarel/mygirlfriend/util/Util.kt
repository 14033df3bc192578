package com.jalsarel.mygirlfriend.util

import android.content.Context
import com.jalsarel.mygirlfriend.R
import com.jalsarel.mygirlfriend.model.WhatTodayInfo

class Util private constructor(private val context: Context?) {

    /**
     * The content of an item as it follows its name: "(content)", or nothing when it is empty.
     */
    fun getWorldcupItem(content: String?): String {
        return if (content.isNullOrEmpty()) "" else "($content)"
    }

    /**
     * The title of a world cup: its own name, else the app's.
     */
    fun getWhatTodayInfoName(info: WhatTodayInfo): String {
        return info.name ?: context?.getString(R.string.app_name) ?: ""
    }

    companion object {
        private lateinit var instance: Util

        fun initialize(context: Context?) {
            instance = Util(context)
        }

        fun getInstance() = instance
    }
}
