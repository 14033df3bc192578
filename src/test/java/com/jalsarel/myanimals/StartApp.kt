/*
 * Drives the app from its launcher activity through sign-in to the main screen under Robolectric.
 * After each step it prints the screen's visible text and any dialog still showing. texts() walks
 * the view tree, show() runs the main looper and prints, and next() builds whatever activity the
 * previous screen started. Each step therefore relies on the screen before it having started an
 * activity.
 */
package com.jalsarel.myanimals

import android.app.Activity
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Not a test: the host's part of starting the app (README). It launches the manifest's launcher
 * activity under Robolectric, prints what each screen shows, and goes on as a user would:
 * the permission dialog's OK, both terms and the Google sign-in, then the main screen.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    /**
     * Walks the view tree depth-first, and a hidden view hides its whole subtree. Buttons are
     * bracketed so they stand apart from labels, so a button reading OK prints as [OK]. Blank
     * strings are filtered at every level of the recursion.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf((if (view is Button) "[" + view.text + "]" else view.text.toString()))
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }.filter { it.isNotBlank() }

    private fun show(activity: Activity) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        println("== " + activity.javaClass.simpleName + " (" + activity.title + ")")
        println(texts(activity.window.decorView).joinToString(" | "))
        // Only a dialog that is still showing is printed, since the latest dialog may already have
        // been dismissed.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { println("-- dialog: " + texts(it.window!!.decorView).joinToString(" | ")) }
    }

    private fun next(activity: Activity): Activity {
        val intent = shadowOf(activity).nextStartedActivity
        // The started intent is handed to the new activity so it gets the same extras. This fails
        // if the previous screen started nothing, because the intent is then null.
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    @Test
    fun start() {
        val application = RuntimeEnvironment.getApplication()
        // The launch intent is resolved from the manifest, so the run follows whichever activity
        // is marked as the launcher; the !! fails if there is none.
        val launch = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
        val intro = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        show(intro)
        // Presses the permission dialog's OK button. The following show() prints the intro screen
        // after the click has been processed.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.ok_button).performClick()
        show(intro)

        val signIn = next(intro)
        show(signIn)
        val terms = ShadowDialog.getLatestDialog()
        // Both terms boxes are checked before the Google button is pressed, as a user has to do.
        terms.findViewById<CheckBox>(R.id.provisionCheckBox01).isChecked = true
        terms.findViewById<CheckBox>(R.id.provisionCheckBox02).isChecked = true
        terms.findViewById<Button>(R.id.googleButton).performClick()
        show(signIn)

        show(next(signIn))
    }
}
