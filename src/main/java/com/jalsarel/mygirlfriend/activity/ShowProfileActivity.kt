/*
 * Shows one WorldCupItem passed in the launching intent: its name followed by text from Util, and
 * its image loaded either from a URL or from post storage. Buttons save the shown image, set it as
 * the wallpaper, or open the board, wallpaper-search or post screens, forwarding extras read from
 * the same intent. Saving stops when checkPermission returns false, and a later grant reported for
 * RC_STORAGE_PERMS calls fileSave again. The banner ad view is resumed, paused and destroyed along
 * with the activity.
 */
package com.jalsarel.mygirlfriend.activity

import android.app.WallpaperManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Toast

import com.admixer.ads.AdInfo
import com.jalsarel.mygirlfriend.BaseActivity
import com.jalsarel.mygirlfriend.R
import com.jalsarel.mygirlfriend.board.GameBoardMainActivity
import com.jalsarel.mygirlfriend.ext.loadPostStorage
import com.jalsarel.mygirlfriend.ext.loadUrl
import com.jalsarel.mygirlfriend.model.WorldCupItem
import com.jalsarel.mygirlfriend.post.PostMainActivity
import com.jalsarel.mygirlfriend.util.FileUtil
import com.jalsarel.mygirlfriend.util.Log
import com.jalsarel.mygirlfriend.util.Util
import com.jalsarel.mygirlfriend.wallpaper.WallPaperMainActivity

import java.io.IOException

import kotlinx.android.synthetic.main.activity_show_profile.*

import pub.devrel.easypermissions.EasyPermissions

class ShowProfileActivity : BaseActivity() {

    /**
     * Read lazily on first use. If the WORLDCUP_ITEM extra is missing, the non-null cast fails at
     * that first access.
     */
    private val mWorldcupItem: WorldCupItem by lazy {
        intent.getSerializableExtra("WORLDCUP_ITEM") as WorldCupItem
    }

    /**
     * Null when the extra is absent, and forwarded to the board screen unchanged.
     */
    private val mBoardName: String? by lazy {
        intent.getStringExtra("BOARD_NAME")
    }

    /**
     * Defaults to 0 when there is no INFO extra. It is only forwarded to PostMainActivity.
     */
    private val whatTodayInfoIndex by lazy {
        intent.getIntExtra("INFO", 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_profile)

        intent?.let {
            nameTextView.text = mWorldcupItem.name + Util.getInstance().getWorldcupItem(mWorldcupItem.content)
            // Any path containing "http" anywhere is loaded as a URL. Every other path goes
            // through post-storage loading.
            if (mWorldcupItem.starImagePath.contains("http")) {
                imageView.loadUrl(mWorldcupItem.starImagePath)
            } else {
                imageView.loadPostStorage(mWorldcupItem.starImagePath)
            }
        }

        // The image-change button is hidden, so the listener set on it below fires only if
        // something makes the button visible again.
        imageChangeButton.visibility = View.GONE
        addBannerView()
        clickListener()
    }

    private fun addBannerView() {

        val ad = AdInfo("20029914")
        ad.maxRetryCountInSlot = -1

        adView.setAdInfo(ad, this)

        ad.setAdapterAdInfo("admob", "adSize", "SMART_BANNER")
        ad.setAdapterAdInfo("cauly", "bannerHeight", "Fixed_50")
        ad.setAdapterAdInfo("facebook", "adSize", "BANNER_HEIGHT_50")

    }

    private fun clickListener() {
        saveButton.setOnClickListener {
            fileSave()
        }

        wallpaperButton.setOnClickListener {
            setWallpaper()
        }

        commentButton.setOnClickListener {
            val intentBoard = Intent(applicationContext, GameBoardMainActivity::class.java)
            intentBoard.putExtra("BOARD_NAME", mBoardName)
            startActivity(intentBoard)
        }

        searchButton.setOnClickListener {
            val intent = Intent(applicationContext, WallPaperMainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("GAME_INFO_NAME", mWorldcupItem.name)
            startActivity(intent)
        }

        imageChangeButton.setOnClickListener {
            val intent = Intent(this, PostMainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("INFO", whatTodayInfoIndex)
            intent.putExtra("WORLDCUP_ITEM", mWorldcupItem)
            startActivity(intent)
        }

        exitButton.setOnClickListener {
            finish()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Logs every result before choosing between retrying the save and handing off to
        // EasyPermissions.
        Log.d(TAG, "onRequestPermissionsResult : $requestCode")
        // The save is retried only for RC_STORAGE_PERMS with the first permission granted; every
        // other result goes to EasyPermissions.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == RC_STORAGE_PERMS) {
            fileSave()
        } else {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
        }
    }

    /**
     * Returns silently without permission. Otherwise it saves whatever drawable imageView holds
     * when the delayed task runs, not when the button was tapped.
     */
    private fun fileSave() {

        if (!checkPermission()) {
            return
        }

        // Handler() binds to the current thread's Looper, which is the main thread in a click
        // handler, so the save runs there 500 ms later.
        Handler().postDelayed({
            FileUtil.getInstance().fileSave((imageView!!.drawable))
        }, 500)

    }

    private fun setWallpaper() {
        // Uses the same 500 ms delay on the main thread. The wallpaper is set from the image shown
        // at that moment.
        Handler().postDelayed({
            val wm = WallpaperManager.getInstance(this)
            try {
                // The shown image must be a BitmapDrawable when this runs; an IOException from
                // setBitmap shows its message.
                val bitmap = (imageView!!.drawable as BitmapDrawable).bitmap
                wm.setBitmap(bitmap)

                // The success toast appears only after setBitmap returns without throwing.
                val msg = getString(R.string.wallpaper_registered)
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            } catch (e: IOException) {
                Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()
            }
        }, 500)
    }

    override fun onResume() {
        super.onResume()
        adView.onResume()
    }

    override fun onPause() {
        // The ad view is paused and destroyed before the superclass calls, and it is resumed after
        // them.
        adView.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        adView.destroy()
        super.onDestroy()
    }

    companion object {
        private val TAG = ShowProfileActivity::class.java.simpleName
    }
}
