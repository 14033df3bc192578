/*
 * Robolectric test that TermsOfUseActivity loads the privacy page into one WebView and the clause
 * page into the other, judged by the end of each last loaded URL, and that its OK button finishes
 * it.
 */
package com.jalsarel.mygirlfriend.termsof

import android.webkit.WebView
import android.widget.Button
import com.jalsarel.mygirlfriend.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TermsOfUseActivityTest {

    @Test
    fun loadsBothPagesAndOkCloses() {
        val activity = Robolectric.buildActivity(TermsOfUseActivity::class.java).setup().get()
        assertTrue(shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl.endsWith("woo_privacy.jsp"))
        assertTrue(shadowOf(activity.findViewById<WebView>(R.id.webView2)).lastLoadedUrl.endsWith("woo_clause.jsp"))
        activity.findViewById<Button>(R.id.okButton).performClick()
        assertTrue(activity.isFinishing)
    }
}
