/*
 * Robolectric tests for the post list of one WorldCupItem, shown in two tabs of PostListFragment:
 * a PostRankingFragment ordered by hearts and another ordered newest first. setUp clears the
 * database, signs in anonymously with 30 hearts, stores three posts under
 * posts/today_in_animal/fox and under user-posts/<author>, then builds the activity and idles so
 * the fragments load. Rows are made by calling the adapter's createViewHolder and bindViewHolder
 * directly, not by laying out the RecyclerView.
 */
package com.jalsarel.mygirlfriend.post

import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.jalsarel.mygirlfriend.R
import com.jalsarel.mygirlfriend.read
import com.jalsarel.mygirlfriend.model.Post
import com.jalsarel.mygirlfriend.model.User
import com.jalsarel.mygirlfriend.model.WorldCupItem
import com.jalsarel.mygirlfriend.ui.newpost.NewPostActivity
import com.jalsarel.mygirlfriend.ui.post.PostDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PostMainActivityTest {
    private val db = FirebaseDatabase.getInstance().reference
    /**
     * The id fox selects the posts/today_in_animal/fox path that setUp fills.
     */
    private val item = WorldCupItem().apply { id = "fox"; name = "여우" }
    private lateinit var activity: PostMainActivity

    @Before
    fun setUp() {
        // Clearing the shared database keeps posts and hearts from another test from changing the
        // expected order.
        FirebaseDatabase.getInstance().reset()
        FirebaseAuth.getInstance().signInAnonymously()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        db.child("users").child(uid).setValue(User("me", "", 30, 0, true))
        // a: 5 hearts, oldest; b: 1 heart, newest; c: 9 hearts
        listOf(Triple("a", 5L, 100L), Triple("b", 1L, 300L), Triple("c", 9L, 200L)).forEach { (k, h, t) ->
            val post = Post("w$k", k, "body $k", "").apply { hartCount = h; timestamp = t }
            // Each post is written to both paths because the heart test checks that a gift updates
            // both.
            db.child("posts/today_in_animal/fox/$k").setValue(post)
            db.child("user-posts/w$k/today_in_animal/fox/$k").setValue(post)
        }
        activity = Robolectric.buildActivity(PostMainActivity::class.java,
                Intent().putExtra("WORLDCUP_ITEM", item)).setup().get()
        idle()
    }

    private fun idle() = shadowOf(getMainLooper()).idle()

    /**
     * Tab 0 is the PostRankingFragment; tab 1 is the other PostListFragment.
     */
    private fun fragment(i: Int) = activity.supportFragmentManager.fragments
            .filterIsInstance<PostListFragment>().first { (it is PostRankingFragment) == (i == 0) }

    /** Each row of tab i, bound by the fragment's adapter. */
    private fun rows(i: Int): List<View> {
        val rv = fragment(i).view!!.findViewById<RecyclerView>(R.id.postRecyclerView)
        val adapter = rv.adapter!!
        // A fresh holder is created and bound for each position, so every row shows only its own
        // post.
        return (0 until adapter.itemCount).map { p -> adapter.createViewHolder(rv, 0).also { adapter.bindViewHolder(it, p) }.itemView }
    }

    private fun authors(i: Int) = rows(i).map { it.findViewById<TextView>(R.id.post_author).text.toString() }

    @Test
    fun reusedRowDropsThePictureOfItsEarlierPost() {
        val rv = fragment(1).view!!.findViewById<RecyclerView>(R.id.postRecyclerView)
        val holder = rv.adapter!!.createViewHolder(rv, 0)
        val image = holder.itemView.findViewById<ImageView>(R.id.post_image)
        // The image is filled first, as in a reused row; binding position 0 (post b, whose image
        // field is empty) must leave it with no drawable.
        image.setImageResource(R.drawable.bg_white)
        rv.adapter!!.bindViewHolder(holder, 0)  // a post with no picture
        assertNull(image.drawable)
    }

    @Test
    fun tabsListPostsByHeartsThenNewest_rowsOpenDetailAndNewPost() {
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("하트순", "최신순"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // By hearts: c 9, a 5, b 1. Newest first: b 300, c 200, a 100.
        assertEquals(listOf("c", "a", "b"), authors(0))
        assertEquals(listOf("b", "c", "a"), authors(1))

        // Row 1 of the heart tab is a, whose key must be passed as the detail's post key.
        rows(0)[1].performClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(PostDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("a", detail.getStringExtra(PostDetailActivity.EXTRA_POST_KEY))

        fragment(0).view!!.findViewById<View>(R.id.newPostButton).performClick()
        val newPost = shadowOf(activity).nextStartedActivity
        assertEquals(NewPostActivity::class.java.name, newPost.component!!.className)
        assertEquals("fox", (newPost.getSerializableExtra("WORLDCUP_ITEM") as WorldCupItem).id)
    }

    @Test
    fun heartsFromARowMoveToThePostAtBothPaths_refusedBeyondTheUsersHearts() {
        // Row 2 of the heart tab holds b; tapping its heart count opens the gift dialog, which
        // shows the user's 30 hearts.
        rows(0)[2].findViewById<View>(R.id.post_num_harts).performClick() // b
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("30", dialog.findViewById<TextView>(R.id.hart_count_textView).text.toString())
        val edit = dialog.findViewById<EditText>(R.id.hart_name_edit)

        // 31 is more than the 30 hearts held, so a toast shows, the dialog stays open and b keeps
        // 1.
        edit.setText("31")
        dialog.findViewById<View>(R.id.ok_button).performClick()
        idle()
        assertEquals("하트가 부족합니다.", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        assertEquals(1L, read("posts/today_in_animal/fox/b/hartCount"))

        edit.setText("")
        // Two taps on the 10 button and one on the 1 button give 21 once the field is cleared, as
        // the stored totals below confirm.
        listOf(R.id.hart10Button, R.id.hart10Button, R.id.hart01Button).forEach { dialog.findViewById<View>(it).performClick() }
        dialog.findViewById<View>(R.id.ok_button).performClick()
        idle()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // 30 - 21 = 9 left to the user; b gets 1 + 21 = 22 at both paths.
        assertEquals(9L, read("users/$uid/hart"))
        assertEquals(22L, read("posts/today_in_animal/fox/b/hartCount"))
        assertEquals(22L, read("user-posts/wb/today_in_animal/fox/b/hartCount"))
        // With 22 hearts b now leads c (9) and a (5).
        assertEquals(listOf("b", "c", "a"), authors(0))
    }
}
