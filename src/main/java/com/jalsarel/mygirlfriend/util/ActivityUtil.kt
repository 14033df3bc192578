/*
 * Starts the terms-of-use screen with a plain explicit intent from the given context.
 */
package com.jalsarel.mygirlfriend.util

import android.content.Context
import android.content.Intent
import com.jalsarel.mygirlfriend.termsof.TermsOfUseActivity

object ActivityUtil {
    fun startTermsOfUseActivity(context: Context) {
        context.startActivity(Intent(context, TermsOfUseActivity::class.java))
    }
}
