/*
 * Passes debug, warning and error messages straight to android.util.Log. The throwable is optional
 * and defaults to null, so a message can be logged on its own.
 */
package com.jalsarel.mygirlfriend.util

/**
 * The app's log, over android.util.Log.
 */
object Log {
    fun d(tag: String?, message: String) {
        android.util.Log.d(tag, message)
    }

    fun w(tag: String?, message: String, throwable: Throwable? = null) {
        android.util.Log.w(tag, message, throwable)
    }

    fun e(tag: String?, message: String, throwable: Throwable? = null) {
        android.util.Log.e(tag, message, throwable)
    }
}
