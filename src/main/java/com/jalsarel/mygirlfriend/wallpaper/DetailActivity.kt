/*
 * Shows one image given by the "link" intent extra and lets the user set it as the device
 * wallpaper, save it to a file, or close the screen. An ad banner is set up in onCreate and is
 * resumed, paused and destroyed along with the activity. Both save actions are posted with a short
 * delay and read the bitmap straight from mImageView's drawable, so they act on whatever drawable
 * the view holds at that moment. Saving to a file first checks permission. When a permission
 * request comes back granted for RC_STORAGE_PERMS, onRequestPermissionsResult calls fileSave
 * again.
 */
package com.jalsarel.mygirlfriend.wallpaper

import android.app.WallpaperManager
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Handler
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast

import com.admixer.ads.AdInfo
import com.facebook.ads.AdView
import com.jalsarel.mygirlfriend.BaseActivity
import com.jalsarel.mygirlfriend.R
import com.jalsarel.mygirlfriend.ext.loadUrl
import com.jalsarel.mygirlfriend.util.FileUtil
import com.jalsarel.mygirlfriend.util.Log

import java.io.IOException

import pub.devrel.easypermissions.EasyPermissions

/**
 * 상세화면과 버튼 이벤트를 관리하는 액티비티
 *
 */
class DetailActivity : BaseActivity() {

    private var facebookBanner: AdView? = null
    /**
     * Created in onCreate. The click methods dereference it with !!, so they must not run before
     * onCreate.
     */
    private var mHandler: Handler? = null

    private var mImageView: ImageView? = null

    /** Called when the activity is first created. */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.detail)
        addBannerView()

        mHandler = Handler()

        val link = intent.getStringExtra("link")

        mImageView = findViewById<ImageView>(R.id.imageView1)
        mImageView?.loadUrl(link)

        // Saves your own wallpaper to user by a user's manual         with button
        val button1 = findViewById<Button>(R.id.button1)
        button1.setOnClickListener { onSaveClick() }

        // save image to file
        val button2 = findViewById<Button>(R.id.button2)
        button2.setOnClickListener { onFileClick() }

        // end Activity
        val button3 = findViewById<Button>(R.id.button3)
        button3.setOnClickListener { onCloseClick() }

    }

    private fun addBannerView() {
        // setAdInfo is called before the per-network options are added, and all of them go to the
        // same AdInfo object.
        val ainfo = AdInfo("20029914")
        ainfo.setMaxRetryCountInSlot(-1);
        findViewById<com.admixer.ads.AdView>(R.id.adView).setAdInfo(ainfo, this);
        ainfo.setAdapterAdInfo("admob", "adSize", "SMART_BANNER");
        ainfo.setAdapterAdInfo("cauly", "bannerHeight", "Fixed_50");
        ainfo.setAdapterAdInfo("facebook", "adSize", "BANNER_HEIGHT_50");
    }

    override fun onDestroy() {
        if (facebookBanner != null) {
            facebookBanner!!.destroy()
        }
        // The banner view is looked up again by id in each lifecycle method instead of being kept
        // in a field.
        findViewById<com.admixer.ads.AdView>(R.id.adView).destroy()
        super.onDestroy()
    }

    fun onSaveClick() {
        // The 100 ms delay runs setWallpaper on the main thread after the click handler has
        // returned.
        mHandler!!.postDelayed({ setWallpaper() }, 100)
    }

    fun onFileClick() {
        mHandler!!.postDelayed({ fileSave() }, 100)
    }

    fun onCloseClick() {
        finish()
    }

    fun setWallpaper() {
        val wpmanager = WallpaperManager.getInstance(this)
        // On IOException, the toast shows its message.
        try {
            // Only IOException is caught, so the view's drawable must be a BitmapDrawable for the
            // cast to succeed.
            wpmanager.setBitmap((mImageView!!.drawable as BitmapDrawable).bitmap)

            Toast.makeText(this, getString(R.string.wallpaper_registered), Toast.LENGTH_SHORT).show()

        } catch (e: IOException) {
            Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * A first result granted for RC_STORAGE_PERMS retries fileSave. Every other result is passed
     * to EasyPermissions.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.d(TAG, "onRequestPermissionsResult : $requestCode")
        if (grantResults.isNotEmpty()
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && requestCode == RC_STORAGE_PERMS) {
            fileSave()
            return
        }
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    fun fileSave() {
        // When checkPermission returns false, nothing is saved now. The save then depends on
        // onRequestPermissionsResult calling fileSave again.
        if (!checkPermission()) return

        // A fresh Handler, not mHandler, delays the write by 500 ms. After a button click,
        // FileUtil therefore runs about 600 ms later (100 + 500).
        Handler().postDelayed({
            FileUtil.getInstance().fileSave(mImageView!!.drawable)
        }, 500)
    }

    override fun onResume() {
        super.onResume()
        findViewById<com.admixer.ads.AdView>(R.id.adView).onResume()
    }

    public override fun onPause() {
        findViewById<com.admixer.ads.AdView>(R.id.adView).onPause()
        super.onPause()
    }

    companion object {

        private val TAG: String = DetailActivity::class.java.simpleName
    }

}
