package com.jalsarel.util

object AdsUtil {
    /**
     * The ad networks that AdMixer mediates, as registered in MainActivity.initAdmixer.
     */
    val adunits = arrayListOf("admob", "cauly", "facebook")
}
