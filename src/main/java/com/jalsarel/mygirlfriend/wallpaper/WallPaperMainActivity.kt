/*
 * Shows a grid of wallpaper thumbnails found by keyword through NaverApi and opens DetailActivity
 * for the tapped one. The keyword comes from the GAME_INFO_NAME intent extra. onCreate starts a
 * WallPaperTask, which fetches a batch in the background starting after the items already held,
 * appends it to mWallPapers and refreshes the adapter. WallPaperAdapter reads that same list for
 * its count, items and thumbnails, and the list grows only in onPostExecute, on the main thread.
 * onClick fetches the next batch, and an ad banner follows the activity lifecycle.
 */
package com.jalsarel.mygirlfriend.wallpaper

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.admixer.ads.AdInfo
import com.admixer.ads.AdView
import com.jalsarel.mygirlfriend.R
import com.jalsarel.mygirlfriend.ext.loadUrl
import com.jalsarel.mygirlfriend.util.Log

import java.util.ArrayList

/**
 * <pre>
 * Naver Image API를 조회하여 Gallery로 표시하는 화면
 *
 */
class WallPaperMainActivity : AppCompatActivity(), AdapterView.OnItemClickListener {

    private var mAdapter: WallPaperAdapter? = null
    /**
     * Shared by the task, the adapter and onItemClick. Its size sets the start index of the next
     * fetch.
     */
    private var mWallPapers: MutableList<WallPaper>? = null
    private lateinit var gameInfoName: String //intent로 전달받는 게임 키워드 string값
    /**
     * Kept so that onClick can check whether the last fetch has finished.
     */
    private var mWallPaperTask: AsyncTask<String, Boolean, List<WallPaper>>? = null

    /**
     * {@inheritDoc}
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wallpaper_main)

        gameInfoName = intent.getStringExtra("GAME_INFO_NAME")

        addBannerView()

        mWallPapers = ArrayList()
        findViewById<GridView>(R.id.gridView1).onItemClickListener = this
        mAdapter = WallPaperAdapter()
        findViewById<GridView>(R.id.gridView1).adapter = mAdapter
        mWallPapers!!.clear()
        // Starts the first fetch. With the list still empty, it asks NaverApi for start 1.
        mWallPaperTask = WallPaperTask().execute(gameInfoName)
    }

    private fun addBannerView() {
        val ainfo = AdInfo("20029914")
        ainfo.setMaxRetryCountInSlot(-1);
        findViewById<AdView>(R.id.adView).setAdInfo(ainfo, this);
        ainfo.setAdapterAdInfo("admob", "adSize", "SMART_BANNER");
        ainfo.setAdapterAdInfo("cauly", "bannerHeight", "Fixed_50");
        ainfo.setAdapterAdInfo("facebook", "adSize", "BANNER_HEIGHT_50");
    }

    /**
     * 버튼 클릭 시 wallpaper 목록을 추가로 조회
     *
     */
    fun onClick(v: View) {
        // A click starts another task once the last one has appended its results after those
        // already shown; a click before that would fetch the same page again.
        if (mWallPaperTask?.status == AsyncTask.Status.FINISHED)
            mWallPaperTask = WallPaperTask().execute(gameInfoName)
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val intent = Intent(this, DetailActivity::class.java)
        // The grid position indexes the same list the adapter shows.
        intent.putExtra("link", mWallPapers!![position].link)
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        findViewById<AdView>(R.id.adView).onResume()
    }

    public override fun onPause() {
        findViewById<AdView>(R.id.adView).onPause()
        super.onPause()
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy()")
        findViewById<AdView>(R.id.adView).destroy()
        super.onDestroy()
    }

    /**
     * Naver API를 비동기 호출하여 조회한 wallpaper 정보를 목록에 설정한다.
     *
     */
    inner class WallPaperTask : AsyncTask<String, Boolean, List<WallPaper>>() {

        private var mBackGroundProgressDialog: ProgressDialog? = null

        override fun doInBackground(vararg params: String): List<WallPaper> {
            publishProgress(true)
            try {
                // The start index is one past the current size, so an empty list asks for 1 and 20
                // held items ask for 21.
                return NaverApi.getList(params[0], mWallPapers!!.size + 1)
            } catch (e: Exception) {
                val message = e.message
                if (message != null) {
                    Log.e("WallPaper", message, e)
                }

                return ArrayList(0)
            }

        }

        override fun onPostExecute(result: List<WallPaper>) {
            this@WallPaperMainActivity.setProgressBarIndeterminateVisibility(false)
            if (mBackGroundProgressDialog != null)
                // Closes the dialog opened in onProgressUpdate, after the title progress indicator
                // has been turned off.
                mBackGroundProgressDialog!!.cancel()

            for (wp in result) {
                mWallPapers!!.add(wp)
            }

            // Redraws the grid so the appended items appear after those already shown.
            mAdapter!!.notifyDataSetChanged()
        }

        /**
         * Runs on the main thread for the single publishProgress(true) in doInBackground. It turns
         * on the title progress indicator and opens a modal "Search.." dialog.
         */
        override fun onProgressUpdate(vararg values: Boolean?) {
            val visible = values[0]
            if (visible != null) {
                this@WallPaperMainActivity.setProgressBarIndeterminateVisibility(visible)
            }
            // Each call opens a new dialog and stores it in the field, so onPostExecute cancels
            // only the most recent one.
            mBackGroundProgressDialog = ProgressDialog.show(this@WallPaperMainActivity, "", "Search..")
        }

    }

    /**
     * Naver wallpaper 정보를 화면에 출력하는 Adapter
     *
     */
    inner class WallPaperAdapter : BaseAdapter() {

        override fun getCount(): Int {
            return mWallPapers!!.size
        }

        override fun getItem(position: Int): Any {
            return mWallPapers!![position]
        }

        /**
         * The item id equals the position, matching id in onItemClick.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * When the grid recycles a cell, this reuses convertView and its tagged ViewHolder, and it
         * inflates wallpaper_item only for new cells. The thumbnail is loaded on every call, so a
         * recycled cell shows the current item's image.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

            val vh: ViewHolder
            val resultView: View
            if (convertView == null) {
                val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                resultView = inflater.inflate(R.layout.wallpaper_item, parent, false)
                vh = ViewHolder()
                vh.wallPaperImageView = resultView.findViewById<ImageView>(R.id.wallPaperImageView)
                resultView.tag = vh
            } else {
                resultView = convertView
                vh = resultView.tag as ViewHolder
            }
            if (vh.wallPaperImageView != null) {
                val thumbnail = mWallPapers!![position].thumbnail
                (vh.wallPaperImageView)?.loadUrl(thumbnail)
            }

            return resultView
        }

        /**
         * 화면 출력을 위한 View Holder Pattern
         *
         */
        private inner class ViewHolder {
            internal var wallPaperImageView: ImageView? = null
        }
    }

    companion object {

        /** 로그 출력을 위한 TAG  */
        private val TAG = WallPaperMainActivity::class.java.simpleName
    }

}
