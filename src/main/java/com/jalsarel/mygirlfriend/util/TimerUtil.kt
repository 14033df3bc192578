/*
 * Turns epoch milliseconds into a minute-precision date string in the device's time zone, creating
 * a new formatter on every call.
 */
package com.jalsarel.mygirlfriend.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimerUtil {
    /** e.g. "2018-03-01 14:05" */
    fun getDateTimeString(timestamp: Long): String =
            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.KOREA).format(Date(timestamp))
}
