/*
 * Process-wide application class that sets up the image cache, file, data and utility helpers with
 * the application context. It then records the device's language code before handing off to the
 * framework's onCreate, so those helpers are ready when the first activity runs.
 */
package com.jalsarel.mygirlfriend

import android.content.Context
import androidx.multidex.MultiDexApplication
import com.jalsarel.mygirlfriend.util.DataManager
import com.jalsarel.mygirlfriend.util.FileUtil
import com.jalsarel.mygirlfriend.util.PicassoBigCache
import com.jalsarel.mygirlfriend.util.Util

/**
 * 어플리케이션 클래스
 */

class MainApplication : MultiDexApplication() {

    /**
     * This is the language part of the current locale, such as "ko" for Korean, and stays null
     * until onCreate runs.
     */
    var strLanguage: String? = null
        private set
    internal var context: Context? = null

    override fun onCreate() {
        this.context = applicationContext
        PicassoBigCache.init(applicationContext)
        FileUtil.initialize(applicationContext)
        DataManager.initialize(applicationContext)
        // Util gets the stored field, which holds the same applicationContext that was given to
        // the helpers above.
        Util.initialize(context)
        val locale = resources.configuration.locale
        strLanguage = locale.language
        // The helpers are set up before super.onCreate, so they exist before any later startup
        // work.
        super.onCreate()
    }

    companion object {

        private val TAG = MainApplication::class.java.simpleName
    }
}
