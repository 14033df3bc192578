/*
 * Robolectric tests for a board screen that pages posts from a local BoardServer over Retrofit,
 * and for the editor that writes new posts. Each test starts the server on a free port and points
 * RetrofitBuilder at it through a system property before any activity is built; tearDown stops the
 * server. Tests open GameBoardMainActivity with a BOARD_NAME extra and use waitFor for the
 * asynchronous list to arrive. They then check the adapter rows, the comment total, the footer
 * that loads older pages and the pull-to-refresh indicator.
 */
package com.jalsarel.mygirlfriend.board

import android.content.Intent
import android.database.DataSetObserver
import android.os.Looper.getMainLooper
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.handmark.pulltorefresh.library.PullToRefreshListView
import com.jalsarel.mygirlfriend.R
import com.jalsarel.mygirlfriend.model.User
import com.jalsarel.mygirlfriend.model.WhatTodayBoardItem
import com.jalsarel.mygirlfriend.util.RetrofitBuilder
import com.jalsarel.mygirlfriend.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubservers.BoardServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GameBoardMainActivityTest
{
    // JUnit builds a fresh test instance for every test, so each test gets its own server and
    // posts written in one test do not reach another.
    private val server = BoardServer()

    @Before
    fun setUp()
    {
        // start(0) lets the system choose a free port, which is read back into the base URL; the
        // property must be set before open() builds the activity.
        System.setProperty(RetrofitBuilder.BASE_URL_PROPERTY, "http://127.0.0.1:${server.start(0)}/")
    }

    @After
    fun tearDown() = server.stop()

    private fun open(board: String) = Robolectric.buildActivity(GameBoardMainActivity::class.java,
            Intent().putExtra("BOARD_NAME", board)).setup().get()

    // The adapter counts one extra item for the footer, so 20 posts give a count of 21 and rows
    // returns 20.
    private fun rows(a: GameBoardMainActivity) = a.mListView!!.adapter.count - 1  // minus the footer

    private fun content(list: ListView, pos: Int): String
    {
        val item = list.adapter.getItem(pos) as WhatTodayBoardItem
        return item.content
    }

    /** Pulls the list up from its end; returns the pull's indicator, shown while it refreshes. */
    private fun pull(a: GameBoardMainActivity): TextView
    {
        val view = a.findViewById<PullToRefreshListView>(R.id.pull_refresh_list)
        // The drag starts at y=200 and ends at y=50, a 150 px upward move at x=10, with all three
        // events stamped at time 0.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 200f, MotionEvent.ACTION_MOVE to 50f, MotionEvent.ACTION_UP to 50f))
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, y, 0))
        // The indicator is found as the third child of the PullToRefreshListView, so this depends
        // on that view's child order.
        return view.getChildAt(2) as TextView
    }

    @Test
    fun listsNewestPageAndTotal_footerLoadsOlderPage()
    {
        // Posts are written oldest first, so post 25 is newest and the first page of 20 holds
        // posts 25 down to 6.
        for (i in 1..25) server.write("cat", "nick$i", "post $i")
        val a = open("cat")
        waitFor { a.mListView!!.adapter != null && rows(a) == 20 }
        assertEquals("댓글 25개", a.findViewById<TextView>(R.id.comment_text).text.toString())
        val row = a.mListView!!.adapter.getView(0, null, a.mListView)
        assertEquals("nick25", row.findViewById<TextView>(R.id.board_item_nickname).text.toString())
        assertEquals("post 25", row.findViewById<TextView>(R.id.board_item_content).text.toString())
        // Position 19 is the last row of the first page: 25 - 19 = 6.
        assertEquals("post 6", content(a.mListView!!, 19))

        var told = false
        // The observer records whether the adapter notified its observers after the next page
        // arrived.
        a.mListView!!.adapter.registerDataSetObserver(object : DataSetObserver()
        {
            override fun onChanged()
            {
                told = true
            }
        })
        val footer = a.findViewById<TextView>(R.id.board_footer_main_text)
        // A second tap while the page loads asks for nothing more.
        footer.performClick()
        footer.performClick()
        // The adapter must tell the ListView of the five older rows.
        waitFor { told }
        // ListView.count includes the footer: 25 rows + 1 = 26, and rows 20 to 24 hold posts 5
        // down to 1.
        assertEquals(26, a.mListView!!.count)
        assertEquals("post 5", content(a.mListView!!, 20))
        assertEquals("post 1", content(a.mListView!!, 24))
        assertEquals(View.VISIBLE, footer.visibility)
        told = false
        footer.performClick()  // nothing is older
        // Even when no older post exists the adapter notifies its observers, and the count stays
        // 26.
        waitFor { told }
        assertEquals(26, a.mListView!!.count)
    }

    @Test
    fun footerAndPullGoBackToIdleWhenNoPageComes()
    {
        // The empty board returns no posts, so the first load ends with the loading dialog hidden.
        val a = open("empty")
        waitFor { !a.dialog!!.isShowing }
        val footer = a.findViewById<TextView>(R.id.board_footer_main_text)
        // With no page returned, the footer stays visible and the pull indicator stays hidden.
        footer.performClick()
        assertEquals(View.VISIBLE, footer.visibility)
        assertEquals(View.GONE, pull(a).visibility)

        server.write("empty", "nick", "first")
        a.findViewById<Button>(R.id.refresh_button).performClick()
        waitFor { a.mListView!!.adapter != null }
        // Stopping the server makes the next pull fail; the indicator must show during the pull
        // and return to GONE when no page comes.
        server.stop()
        val indicator = pull(a)
        assertEquals(View.VISIBLE, indicator.visibility)
        waitFor { indicator.visibility == View.GONE }
        assertEquals(View.VISIBLE, footer.visibility)
    }

    @Test
    fun leavingBeforeTheListComesClosesTheDialog()
    {
        val controller = Robolectric.buildActivity(GameBoardMainActivity::class.java,
                Intent().putExtra("BOARD_NAME", "cat")).setup()
        // The loading dialog is taken right after setup, before the list can arrive; destroying
        // the activity must dismiss it.
        val dialog = controller.get().dialog!!
        controller.pause().stop().destroy()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun writtenPostShowsAtTopAfterEditorResult()
    {
        // The editor takes the nickname from users/<uid>, so 멍멍이 is expected on the new post.
        FirebaseAuth.getInstance().signInAnonymously()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        FirebaseDatabase.getInstance().reference.child("users").child(uid).setValue(User("멍멍이", "", 0, 0, false))
        server.write("dog", "other", "first")
        val a = open("dog")
        waitFor { a.mListView!!.adapter != null && rows(a) == 1 }

        a.findViewById<EditText>(R.id.board_main_write_edit).performClick()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(BoardEditActivity::class.java.name, intent.component!!.className)
        assertEquals("dog", intent.getStringExtra("BOARD_NAME"))

        val edit = Robolectric.buildActivity(BoardEditActivity::class.java, intent).setup().get()
        edit.findViewById<EditText>(R.id.board_edit_text).setText("귀여워요")
        edit.findViewById<TextView>(R.id.board_edit_send_button).performClick()
        waitFor { edit.isFinishing }
        // Result code 1 is the value passed on to the board through receiveResult below.
        assertEquals(1, shadowOf(edit).resultCode)

        // Delivering the result makes the board reload, so the new post comes first and the total
        // becomes 2.
        shadowOf(a).receiveResult(intent, 1, null)
        waitFor { rows(a) == 2 }
        val top = a.mListView!!.adapter.getItem(0) as WhatTodayBoardItem
        assertEquals("귀여워요", top.content)
        assertEquals("멍멍이", top.nickName)
        assertEquals("댓글 2개", a.findViewById<TextView>(R.id.comment_text).text.toString())
    }

    @Test
    fun emptyPostIsRefused()
    {
        val edit = Robolectric.buildActivity(BoardEditActivity::class.java,
                Intent().putExtra("BOARD_NAME", "dog")).setup().get()
        val text = edit.findViewById<EditText>(R.id.board_edit_text)
        // Whitespace alone must count as an empty post.
        text.setText("   ")
        edit.findViewById<TextView>(R.id.board_edit_send_button).performClick()
        // Half a second of main-looper time lets any pending send run before the checks.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500))
        assertNotNull(text.error)
        assertFalse(edit.isFinishing)
        // The server still lists no post on the dog board, so nothing was sent.
        assertEquals(0, server.list("dog", null).size())
    }

    @Test
    fun serverDownShowsErrorAndClosesDialog()
    {
        // With the server stopped before the activity is built, the request fails: the dialog
        // shows at first, closes once the error toast appears, and the adapter is never set.
        server.stop()
        val a = open("cat")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        waitFor { ShadowToast.getTextOfLatestToast() == "error" }
        assertFalse(dialog.isShowing)
        assertTrue(a.mListView!!.adapter == null)
    }
}
