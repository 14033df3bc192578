/*
 * Robolectric test of DefaultDialog built through its Builder: the dialog shows the title and
 * message it was given, and pressing OK or No dismisses it and calls the matching listener with a
 * DialogInterface button constant.
 */
package com.jalsarel.mygirlfriend.popup

import android.content.DialogInterface
import android.widget.Button
import android.widget.TextView
import com.jalsarel.mygirlfriend.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DefaultDialogTest {

    @Test
    fun showsTitleAndMessageAndEachButtonReportsItself() {
        val clicks = ArrayList<Int>()
        // A new dialog is built for each button because a press dismisses it; clicks keeps the
        // order, so OK must report BUTTON_POSITIVE and No BUTTON_NEGATIVE.
        for (button in listOf(R.id.ok_button, R.id.no_button)) {
            val dialog = DefaultDialog.Builder(RuntimeEnvironment.getApplication())
                    .setTitle("제목").setMessage("내용")
                    .setOkListener { clicks.add(it) }.setNoListener { clicks.add(it) }
                    .show()
            assertEquals("제목", dialog.findViewById<TextView>(R.id.title_textView).text.toString())
            assertEquals("내용", dialog.findViewById<TextView>(R.id.message_textView).text.toString())
            dialog.findViewById<Button>(button).performClick()
            assertFalse(dialog.isShowing)
        }
        assertEquals(listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE), clicks)
    }
}
