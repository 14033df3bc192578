/*
 * Decides where the splash screen goes. On the first run the view shows the permission dialog, and
 * its confirmation calls savePermissionPreferences. After that, as on every later run, moveNext
 * waits DELAY_TIME and replaces the screen with the sign-in or main screen.
 */
package com.jalsarel.mygirlfriend.intro

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.google.firebase.auth.FirebaseAuth
import com.jalsarel.mygirlfriend.auth.SignInActivity
import com.jalsarel.mygirlfriend.ui.main.MainActivity
import com.jalsarel.mygirlfriend.util.DataManager

class IntroPresenter(private val view: IntroContract.View) : IntroContract.Presenter {

    private val activity
        get() = view as Activity

    override fun start() {
        // The permission dialog is shown on the first run only; its OK saves the choice.
        if (DataManager.getInstance().isPermissionChecked) {
            moveNext()
        } else {
            view.showPermissionDialog()
        }
    }

    override fun savePermissionPreferences() {
        DataManager.getInstance().isPermissionChecked = true
        moveNext()
    }

    override fun clearDisposable() {
    }

    private fun moveNext() {
        Handler(Looper.getMainLooper()).postDelayed({
            // A signed-in Firebase user skips the sign-in screen.
            val next = if (FirebaseAuth.getInstance().currentUser == null) SignInActivity::class.java else MainActivity::class.java
            activity.startActivity(Intent(activity, next))
            activity.finish()
        }, DELAY_TIME)
    }

    companion object {
        private const val DELAY_TIME = 200L
    }
}
