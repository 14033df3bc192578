/*
 * A Robolectric test of the comment box on a post's detail screen: it resets the database, signs
 * in anonymously, stores a user named 여우팬 and opens PostDetailActivity for post p1. An empty
 * comment sets the Required error and writes nothing; a filled one is pushed under
 * post-comments/p1 with the uid, the stored username as author and the text, clears the field and
 * appears in the comment list.
 */
package com.jalsarel.mygirlfriend.ui.post

import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.jalsarel.mygirlfriend.R
import com.jalsarel.mygirlfriend.read
import com.jalsarel.mygirlfriend.model.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PostDetailActivityTest {
    private val db = FirebaseDatabase.getInstance().reference

    private fun idle() = shadowOf(getMainLooper()).idle()

    @Test
    fun commentIsPostedAndListed_emptyOneRefused() {
        FirebaseDatabase.getInstance().reset()
        FirebaseAuth.getInstance().signInAnonymously()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        db.child("users").child(uid).setValue(User("여우팬", "", 0, 0, true))
        val activity = Robolectric.buildActivity(PostDetailActivity::class.java,
                Intent().putExtra(PostDetailActivity.EXTRA_POST_KEY, "p1")).setup().get()
        val field = activity.findViewById<EditText>(R.id.fieldCommentText)
        val button = activity.findViewById<View>(R.id.buttonPostComment)

        button.performClick()
        idle()
        assertEquals("Required", field.error)
        assertNull(read("post-comments/p1"))

        field.setText("귀여워요")
        button.performClick()
        idle()
        val comment = (read("post-comments/p1") as Map<*, *>).values.single() as Map<*, *>
        // The author comes from the users record, not from the anonymous sign-in.
        assertEquals(listOf(uid, "여우팬", "귀여워요"), listOf(comment["uid"], comment["author"], comment["text"]))
        assertEquals("", field.text.toString())

        val rv = activity.findViewById<RecyclerView>(R.id.recyclerPostComments)
        val adapter = rv.adapter!!
        assertEquals(1, adapter.itemCount)
        // The row is created and bound by hand with view type 0, so no RecyclerView layout is
        // needed to check its texts.
        val row = adapter.createViewHolder(rv, 0).also { adapter.bindViewHolder(it, 0) }.itemView
        assertEquals("귀여워요", row.findViewById<TextView>(R.id.comment_body).text.toString())
        assertEquals("여우팬", row.findViewById<TextView>(R.id.comment_author).text.toString())
    }
}
