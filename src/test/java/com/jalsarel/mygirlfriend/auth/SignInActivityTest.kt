/*
 * Robolectric tests for the sign-in screen: each test builds SignInActivity, works the provision
 * dialog it shows at start, and checks the Firebase auth state, the started activity and the user
 * record stored under users/<uid>. The helper signIn signs out first so every attempt starts with
 * no current user. It then ticks the given checkboxes, presses a sign-in button and idles the main
 * looper so the sign-in callbacks run before anything is read.
 */
package com.jalsarel.mygirlfriend.auth

import android.os.Looper.getMainLooper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.jalsarel.mygirlfriend.R
import com.jalsarel.mygirlfriend.model.User
import com.jalsarel.mygirlfriend.popup.CommonProvisionDialog
import com.jalsarel.mygirlfriend.termsof.TermsOfUseActivity
import com.jalsarel.mygirlfriend.ui.main.MainActivity
import com.jalsarel.mygirlfriend.read
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignInActivityTest {

    /**
     * Signs in with the dialog's button after agreeing to the terms that are given, and returns the
     * stored user, or null when nobody got signed in.
     */
    private fun signIn(button: Int, vararg agreed: Int): User? {
        // Without signing out, a user left from an earlier call would pass the null check below
        // even when this attempt was refused.
        FirebaseAuth.getInstance().signOut()
        val activity = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        agreed.forEach { dialog.findViewById<CheckBox>(it).isChecked = true }
        dialog.findViewById<Button>(button).performClick()
        // Runs the posted sign-in and database callbacks; without it the checks below would see
        // the state from before the click.
        shadowOf(getMainLooper()).idle()
        // A refused attempt leaves no current user, so the helper returns null before checking any
        // navigation.
        val user = FirebaseAuth.getInstance().currentUser ?: return null
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        // The record at users/<uid> is loaded as a User, so the tests can check the stored email
        // and hearts.
        return read(FirebaseDatabase.getInstance().reference.child("users").child(user.uid), User::class.java)
    }

    @Test
    fun bothTermsMustBeAgreedToBeforeASignIn() {
        // Only the first box is ticked here and only the second on the next call, so Google and
        // anonymous sign-in both need both boxes.
        assertNull(signIn(R.id.googleButton, R.id.provisionCheckBox01))
        assertEquals("개인정보 처리방침과 이용약관에 모두 동의해주세요.", ShadowToast.getTextOfLatestToast())
        assertNull(signIn(R.id.anonymousButton, R.id.provisionCheckBox02))
    }

    @Test
    fun googleUsersGetAnEmailAnonymousOnesNone() {
        val google = signIn(R.id.googleButton, R.id.provisionCheckBox01, R.id.provisionCheckBox02)!!
        assertTrue(google.email.contains("@"))
        // A newly stored Google user starts with 0 in hart.
        assertEquals(0L, google.hart)
        val anonymous = signIn(R.id.anonymousButton, R.id.provisionCheckBox01, R.id.provisionCheckBox02)!!
        // Anonymous users are stored with an empty email string, not a missing one.
        assertEquals("", anonymous.email)
    }

    @Test
    fun termsButtonsOpenTheTermsOfUse_alertShowsItsMessage() {
        val activity = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        for (button in listOf(R.id.personalInfoAgreementButton, R.id.termsOfServiceButton)) {
            dialog.findViewById<Button>(button).performClick()
            assertEquals(TermsOfUseActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
        // alert is called directly so the message view can be checked for visibility and for the
        // given text.
        CommonProvisionDialog.alert(activity, "다시 시도해주세요")
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.provisionMessageText)
        assertEquals(View.VISIBLE, message.visibility)
        assertEquals("다시 시도해주세요", message.text.toString())
    }
}
