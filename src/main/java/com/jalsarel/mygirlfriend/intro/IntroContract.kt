/*
 * The splash screen's contract: the view asks for permissions, and the presenter records that they
 * were asked.
 */
package com.jalsarel.mygirlfriend.intro

import com.jalsarel.mygirlfriend.base.BasePresenter
import com.jalsarel.mygirlfriend.base.BaseView

interface IntroContract {
    interface View : BaseView<Presenter> {
        fun showPermissionDialog()
    }

    interface Presenter : BasePresenter {
        fun savePermissionPreferences()
    }
}
