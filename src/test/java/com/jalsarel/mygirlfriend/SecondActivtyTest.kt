/*
 * Checks the item screen when it is launched with a WhatTodayGameInfo extra. Its heading contains
 * the item's name. The world cup button opens a five-entry choice dialog, and confirming it starts
 * the game with the animal data path. The comment button opens a board whose name joins the item
 * id to that path. The return button finishes the screen.
 */
package com.jalsarel.mygirlfriend

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.TextView
import com.jalsarel.mygirlfriend.model.WhatTodayInfo
import com.jalsarel.mygirlfriend.ui.game.WorldCupGameActivity
import com.jalsarel.mygirlfriend.util.WhatTodayGameInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SecondActivtyTest {
    @Test
    fun itemScreenStartsWorldCupBoardAndReturns() {
        val intent = Intent(RuntimeEnvironment.getApplication(), SecondActivty::class.java)
                .putExtra("item", WhatTodayGameInfo("7", "고양이", "file:///none.png", 1))
        val activity = Robolectric.buildActivity(SecondActivty::class.java, intent).setup().get()
        val shadow = shadowOf(activity)
        assertEquals("나의 이상형은 고양이", activity.findViewById<TextView>(R.id.second_textView).text.toString())

        activity.findViewById<View>(R.id.worldcupButton).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The choice dialog is expected to list exactly five entries.
        assertEquals(5, dialog.listView.count)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Running the main looper lets the work posted by the confirm click finish before the
        // started activity is read.
        shadowOf(getMainLooper()).idle()
        // nextStartedActivity removes the intent it returns, so the later check sees only the
        // board screen's start.
        shadow.nextStartedActivity.let {
            assertEquals(WorldCupGameActivity::class.java.name, it.component!!.className)
            assertEquals("today_in_animal", (it.getSerializableExtra("INFO") as WhatTodayInfo).whatTodayJsonPath)
        }

        activity.findViewById<View>(R.id.commentButton).performClick()
        shadow.nextStartedActivity.let {
            assertEquals("com.jalsarel.mygirlfriend.board.GameBoardMainActivity", it.component!!.className)
            assertEquals("7_today_in_animal", it.getStringExtra("BOARD_NAME"))
        }
        activity.findViewById<View>(R.id.returnButton).performClick()
        // The return button ends the screen, which leaves the activity finishing.
        assertTrue(activity.isFinishing)
    }
}
