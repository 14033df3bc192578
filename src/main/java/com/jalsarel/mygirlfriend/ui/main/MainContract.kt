/*
 * Declares the main screen's view and presenter pair, whose presenter can show a native-ad dialog
 * on request.
 */
package com.jalsarel.mygirlfriend.ui.main

import com.jalsarel.mygirlfriend.base.BasePresenter
import com.jalsarel.mygirlfriend.base.BaseView

interface MainContract {
  interface View : BaseView<Presenter>

  interface Presenter : BasePresenter {
    fun nativeTedAdmobDialog()
  }
}
