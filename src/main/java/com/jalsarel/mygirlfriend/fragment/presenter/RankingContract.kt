package com.jalsarel.mygirlfriend.fragment.presenter

import com.jalsarel.mygirlfriend.model.WorldCupItem

interface RankingContract {
    /**
     * What a ranking card's taps lead to; the list's adapter implements it.
     */
    interface View {
        fun nameClick(worldCupItem: WorldCupItem)

        fun imageClick(worldCupItem: WorldCupItem)
    }

    /**
     * The card's binding calls these with the item it shows.
     */
    interface Presenter {
        fun onNameClick(worldCupItem: WorldCupItem)

        fun onImageClick(worldCupItem: WorldCupItem)

        fun showProfile(worldCupItem: WorldCupItem, whatTodayJsonPath: String?, whatTodayInfoIndex: Int)
    }
}
