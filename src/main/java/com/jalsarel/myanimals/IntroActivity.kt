/*
 * Intro screen that creates an IntroPresenter bound to itself, starts it, and then keeps it as its
 * presenter. When the presenter asks for the permission prompt, the activity shows a cancelable
 * PermissionDialog whose OK button hands control back to the presenter to save the permission
 * preferences.
 */
package com.jalsarel.myanimals

import android.os.Bundle
import com.jalsarel.mygirlfriend.BaseActivity
import com.jalsarel.mygirlfriend.intro.IntroContract
import com.jalsarel.mygirlfriend.intro.IntroPresenter
import com.jalsarel.mygirlfriend.popup.PermissionDialog

class IntroActivity : BaseActivity(), IntroContract.View {

    override lateinit var presenter: IntroContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.intro_activity)

        // The presenter is started before it is assigned to the view
        val presenter = IntroPresenter(this)
        // start runs while the property is still unassigned, so it must not read presenter back
        // through this view.
        presenter.start()
        this.presenter = presenter
    }

    override fun showPermissionDialog() {
        PermissionDialog.Builder(this)
                .setCancelable(true)
                .setOkListener { _, _ ->
                    presenter.savePermissionPreferences()
                }.show()
    }

    companion object {

        private const val DELAY_TIME = 200
    }
}
