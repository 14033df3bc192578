/*
 * Runs the sign-in step. A terms dialog that cannot be dismissed offers an anonymous or a Google
 * sign-in, and the chosen Firebase sign-in runs behind a progress dialog. On success the user's
 * node under users/<uid> is created if it is missing, and then MainActivity replaces this screen.
 * On failure the user stays here and the error is shown as a toast.
 */
package com.jalsarel.mygirlfriend.auth

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.jalsarel.mygirlfriend.BaseActivity
import com.jalsarel.mygirlfriend.R
import com.jalsarel.mygirlfriend.model.User
import com.jalsarel.mygirlfriend.popup.CommonProvisionDialog
import com.jalsarel.mygirlfriend.ui.main.MainActivity
import com.jalsarel.mygirlfriend.util.Log
import com.jalsarel.mygirlfriend.util.WorldCupConstants

/**
 * 로그인 엑티비티: the terms to agree to, then an anonymous or a Google sign-in.
 */
class SignInActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.intro_activity)

        // The dialog cannot be cancelled, so the only way on is one of the two sign-in buttons,
        // and each passes its login type to signIn.
        CommonProvisionDialog.Builder(this)
                .setCancelable(false)
                .setAnonymousListener { signIn(it) }
                .setGoogleListener { signIn(it) }
                .show()
    }

    private fun signIn(loginType: Int) {
        showProgressDialog()
        val task = if (loginType == WorldCupConstants.GOOGLE_LOGIN_TYPE) {
            val idToken = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            mAuth.signInWithCredential(GoogleAuthProvider.getCredential(idToken, null))
        } else {
            mAuth.signInAnonymously()
        }
        // The listener is registered with this activity, so the result is dropped if the activity
        // stops first. The progress dialog is hidden on both outcomes.
        task.addOnCompleteListener(this) {
            hideProgressDialog()
            if (it.isSuccessful) {
                onAuthSuccess(it.result!!.user)
            } else {
                Log.w(TAG, "signIn:failure", it.exception)
                Toast.makeText(this, it.exception?.message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun onAuthSuccess(firebaseUser: FirebaseUser) {
        val userRef = mDatabase.child("users").child(firebaseUser.uid)
        userRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // A returning user keeps the node; a new one starts without hearts.
                if (!dataSnapshot.exists()) {
                    val email = firebaseUser.email ?: ""
                    // With no email, as for an anonymous user, the name is 익명 plus the first four
                    // characters of the uid, so uid abcd9876 gives 익명abcd. Otherwise the name is
                    // the part of the email before '@'.
                    val username = if (email.isEmpty()) "익명" + firebaseUser.uid.take(4) else email.substringBefore("@")
                    // The new node holds only a name and an email; hearts, level score and join
                    // take User's defaults.
                    userRef.setValue(User(username, email))
                }
                // This runs whether or not the node was new, but only after it was read. If the
                // read is cancelled, the user stays on this screen.
                startActivity(Intent(this@SignInActivity, MainActivity::class.java))
                finish()
            }

            override fun onCancelled(databaseError: DatabaseError) {
                Log.w(TAG, "onAuthSuccess:onCancelled", databaseError.toException())
            }
        })
    }

    companion object {
        private val TAG = SignInActivity::class.java.simpleName
    }
}
