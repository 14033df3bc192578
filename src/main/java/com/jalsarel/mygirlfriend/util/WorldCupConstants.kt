/*
 * Numeric codes for the two kinds of sign-in: anonymous is 0 and Google is 1.
 */
package com.jalsarel.mygirlfriend.util

object WorldCupConstants {
    const val ANONYMOUS_LOGIN_TYPE = 0
    const val GOOGLE_LOGIN_TYPE = 1
}
