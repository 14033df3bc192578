package com.jalsarel.mygirlfriend

import android.os.Looper.getMainLooper
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.jalsarel.mygirlfriend.model.User
import com.squareup.picasso.Picasso
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Reads a node of the tree as the app's listeners get it.
 */
private fun snapshot(ref: DatabaseReference): DataSnapshot? {
    var snapshot: DataSnapshot? = null
    ref.addListenerForSingleValueEvent(object : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            snapshot = dataSnapshot
        }

        override fun onCancelled(databaseError: DatabaseError) {
        }
    })
    shadowOf(getMainLooper()).idle()
    return snapshot
}

fun <T> read(ref: DatabaseReference, type: Class<T>): T? = snapshot(ref)?.getValue(type)

/** The plain value at a path of the tree. */
fun read(path: String): Any? = snapshot(FirebaseDatabase.getInstance().reference.child(path))?.value

/**
 * Starts from the seeded tree with a signed-in Google user holding the given node; returns its
 * users/<uid> reference.
 */
fun signInUser(user: User): DatabaseReference {
    FirebaseDatabase.getInstance().reset()
    val uid = FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(user.email, null)).result!!.user.uid
    val ref = FirebaseDatabase.getInstance().reference.child("users").child(uid)
    ref.setValue(user)
    return ref
}

/** Runs the main looper, while the servers' and loaders' threads work, until done() holds. */
fun waitFor(done: () -> Boolean) {
    repeat(200) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100))
        if (done()) return
        Thread.sleep(25)
    }
    throw AssertionError("timed out")
}

/**
 * Robolectric empties every looper's queue between tests, so a picture load that an earlier test
 * left running can lose its end; Picasso would hang later loads of that picture on it. A test that
 * waits for a picture starts with a new Picasso.
 */
fun newPicasso() = Picasso::class.java.getDeclaredField("singleton").run { isAccessible = true; set(null, null) }
