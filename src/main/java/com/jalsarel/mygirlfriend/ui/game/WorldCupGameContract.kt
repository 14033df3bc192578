/*
 * Defines the view and presenter roles for the world cup game screen: the presenter loads items
 * for a path and hands the list back to the view.
 */
package com.jalsarel.mygirlfriend.ui.game

import com.jalsarel.mygirlfriend.base.BasePresenter
import com.jalsarel.mygirlfriend.base.BaseView
import com.jalsarel.mygirlfriend.model.WorldCupItem

interface WorldCupGameContract {

    interface View : BaseView<Presenter> {
        fun setWorldCupItemList(list : ArrayList<WorldCupItem>)
    }

    interface Presenter : BasePresenter{
        fun worldCupItemList(whatTodayJsonPath : String)
    }
}
