/*
 * Checks the intro screen's two start paths. With no signed-in user, the permission dialog appears
 * and its OK button leads to sign-in. After an anonymous sign-in, a second launch shows no new
 * dialog and goes straight to the main screen. Both launches run in one test, so the second
 * depends on the state left by the first.
 */
package com.jalsarel.myanimals

import android.os.Looper.getMainLooper
import android.widget.Button
import com.google.firebase.auth.FirebaseAuth
import com.jalsarel.mygirlfriend.auth.SignInActivity
import com.jalsarel.mygirlfriend.popup.PermissionDialog
import com.jalsarel.mygirlfriend.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class IntroActivityTest {

    private fun nextActivity(activity: IntroActivity): String {
        // Advancing the clock by one second lets delayed navigation run. The helper then requires
        // the activity to be finishing and returns the class name of the activity it started.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(activity.isFinishing)
        return shadowOf(activity).nextStartedActivity.component!!.className
    }

    @Test
    fun firstRunAsksForPermissionThenSignsInLaterRunsGoStraightOn() {
        FirebaseAuth.getInstance().signOut()
        val first = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as PermissionDialog
        dialog.findViewById<Button>(R.id.ok_button).performClick()
        assertEquals(SignInActivity::class.java.name, nextActivity(first))

        FirebaseAuth.getInstance().signInAnonymously()
        val second = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        // This is an identity check: the latest dialog is still the first launch's, so the second
        // launch showed no permission dialog.
        assertTrue(ShadowDialog.getLatestDialog() === dialog)
        assertEquals(MainActivity::class.java.name, nextActivity(second))
    }
}
