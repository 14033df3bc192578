/*
 * Relays the ranking card's taps to its view unchanged and opens ShowProfileActivity for an item.
 * showProfile passes the index, the board key and the item as extras. A null path still builds a
 * key, as "7_null" for id 7.
 */
package com.jalsarel.mygirlfriend.fragment.presenter

import android.content.Context
import android.content.Intent
import com.jalsarel.mygirlfriend.activity.ShowProfileActivity
import com.jalsarel.mygirlfriend.model.WorldCupItem

class RankingPresenter(private val view: RankingContract.View, private val context: Context) : RankingContract.Presenter {

    override fun onNameClick(worldCupItem: WorldCupItem) {
        view.nameClick(worldCupItem)
    }

    override fun onImageClick(worldCupItem: WorldCupItem) {
        view.imageClick(worldCupItem)
    }

    /**
     * Opens the item's profile. The board key is the item id plus the path, for example id 7
     * gives "7_today_in_animal".
     */
    override fun showProfile(worldCupItem: WorldCupItem, whatTodayJsonPath: String?, whatTodayInfoIndex: Int) {
        val intent = Intent(context, ShowProfileActivity::class.java)
        intent.putExtra("INFO", whatTodayInfoIndex)
        intent.putExtra("BOARD_NAME", worldCupItem.id + "_" + whatTodayJsonPath)
        intent.putExtra("WORLDCUP_ITEM", worldCupItem)
        context.startActivity(intent)
    }
}
