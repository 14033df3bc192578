/*
 * Shows a named board's posts in a pull-to-refresh list, loads them from a Retrofit service and
 * pages further rows in below the last one. The board name from the launching intent goes into
 * every request and into the editor this screen opens. progressStart puts up a blocking dialog and
 * calls getBoardList, which after a delay replaces the whole list and builds a new adapter.
 * getBoardListNumber is started by a pull from the end or a footer tap; it sends the last item's
 * id as a cursor and appends the result to the same list. The footer swaps between its loading
 * views and its links through showLoadingViews and hideLodingViews, and a banner ad view follows
 * the activity's resume, pause and destroy.
 */
package com.jalsarel.mygirlfriend.board

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.UiThread
import androidx.appcompat.app.AppCompatActivity
import com.admixer.ads.AdInfo
import com.admixer.ads.AdView
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.handmark.pulltorefresh.library.PullToRefreshListView
import com.jalsarel.mygirlfriend.R
import com.jalsarel.mygirlfriend.adapter.BoardListAdapter
import com.jalsarel.mygirlfriend.model.WhatTodayBoardItem
import com.jalsarel.mygirlfriend.util.Log
import com.jalsarel.mygirlfriend.util.RetrofitBuilder
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GameBoardMainActivity : AppCompatActivity()
{
    /**
     * Replaced with a new dialog on each progressStart and dismissed by either getBoardList
     * callback or by onDestroy.
     */
    internal var dialog: ProgressDialog? = null
    private var mBoardFooterMainText: TextView? = null
    private var mBoardFooterSubText: TextView? = null
    private var mBoardFooterLayout: View? = null
    private var resultJSON: String? = null
    /**
     * Passed to startActivityForResult when the editor opens; onActivityResult does not compare
     * against it.
     */
    private val requestCode = 1
    private var mContext: Context? = null
    private var mInflater: LayoutInflater? = null
    internal var mListView: ListView? = null
    /**
     * Row count just before a page is appended, so it is the index of the first new row. For
     * example, with 20 rows shown and 20 more received, setSelectionFromTop(20, 0) puts the first
     * new row at the top.
     */
    internal var mBoardArrayListSize = 0
    /**
     * Null until the first load returns; getBoardList replaces it wholesale, and paging appends to
     * it in place.
     */
    internal var mBoardArrayList: ArrayList<WhatTodayBoardItem>? = null
    /**
     * Read from the BOARD_NAME extra in init and sent with every list request.
     */
    internal var mBoardName = ""
    private var mBoardListAdapter: BoardListAdapter? = null
    // Both list requests are posted here, so onDestroy can drop those not yet sent.
    private val mHandler = Handler()
    // True while a next page is on its way, so a second tap or pull sends no request with the
    // same cursor.
    private var mPaging = false
    /**
     * Shared by the footer layout and both footer texts: the main text or the layout starts
     * paging, while the sub text scrolls back to the first row.
     */
    private val footerClickListener = object : View.OnClickListener
    {
        override fun onClick(view: View)
        {
            when (view.id)
            {
                R.id.board_footer_main_text, R.id.board_footer_first_move_text, R.id.board_footerLayout ->
                {
                    when (view.id)
                    {
                    //메인 및 푸터 레이아웃 클릭시 처리.
                        R.id.board_footer_main_text, R.id.board_footerLayout ->
                        {
                            showLoadingViews()
                            getBoardListNumber()
                        }//하단 이동 버튼 클릭시
                        R.id.board_footer_first_move_text -> mListView!!.setSelection(0)//맨위로 이동
                    }
                }
            }
        }
    }

    companion object
    {
        val TAG = GameBoardMainActivity::class.java.name
        // Milliseconds each list request waits in mHandler before it is sent.
        var DELAY_TIME = 500        //RetroFit실행 지연시간 설정.
            private set
    }


    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.board_main)

        mContext = this
        val comentTextView = findViewById<TextView>(R.id.comment_text)
        // Shows a count of 0 until the first response supplies the real count.
        comentTextView.text = getCommentString(0);
        // init must run first: it reads the board name and finds the list and footer views that
        // the listeners and load callbacks use.
        init()
        listenerInit()
        progressStart()
        addBannerView()
    }

    private fun addBannerView()
    {
        val adInfo = AdInfo("YOUR_ADMIXER_APP_KEY")
        adInfo.setMaxRetryCountInSlot(-1)
        val adView = findViewById<AdView>(R.id.adView)
        adView.setAdInfo(adInfo,this)

        adInfo.setAdapterAdInfo("admob", "adSize", "SMART_BANNER")
        adInfo.setAdapterAdInfo("cauly", "bannerHeight", "Fixed_50")
        adInfo.setAdapterAdInfo("facebook", "adSize", "BANNER_HEIGHT_50")
    }

    override fun onDestroy()
    {
        // Only drops runnables still waiting out DELAY_TIME; a request already sent is not
        // cancelled here.
        mHandler.removeCallbacksAndMessages(null)
        dialog?.dismiss()
        findViewById<AdView>(R.id.adView).destroy()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "==== onActivityResult ===")
        Log.d(TAG, "resultCode : $resultCode")
        // Only a result code of 1 reloads the list from its first page behind the dialog; any
        // other result leaves the shown rows as they are.
        if (resultCode == 1)
        {
            progressStart()
        }
    }

    private fun listenerInit()
    {
        val writeEditText = findViewById<EditText>(R.id.board_main_write_edit)
        writeEditText.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View)
            {
                val intent = Intent(this@GameBoardMainActivity, BoardEditActivity::class.java)
                intent.putExtra("BOARD_NAME", mBoardName)
                startActivityForResult(intent, requestCode)
                overridePendingTransition(R.anim.push_up_in, 0)
            }
        })

        val reFreshButton = findViewById<Button>(R.id.refresh_button)
        reFreshButton.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                progressStart()
            }
        })
    }

    private fun init()
    {

        // The intent must carry BOARD_NAME, since the value is stored in a non-null String.
        mBoardName = intent.getStringExtra("BOARD_NAME")
        val boardListView = findViewById<PullToRefreshListView>(R.id.pull_refresh_list)

        // Only pulling past the last row triggers onRefresh, and that loads the next page rather
        // than reloading the list.
        boardListView.mode = PullToRefreshBase.Mode.PULL_FROM_END
        //테스트부분. 위로 스와이프시 실행되는 텍스트설정 부분.
        boardListView.loadingLayoutProxy.setRefreshingLabel(getString(R.string.board_pull_refresh_loadin_text))
        boardListView.loadingLayoutProxy.setPullLabel(getString(R.string.board_pull_refresh_pull_20_text))
        boardListView.loadingLayoutProxy.setReleaseLabel(getString(R.string.board_pull_refresh_put_20_text))
        pullRefreshListViewListener()
        mListView = boardListView.refreshableView
        mListView!!.divider = null

        mInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Added before any adapter is set; the footer lookups below reach into this inflated
        // layout.
        mListView!!.addFooterView(mInflater!!.inflate(R.layout.board_list_footer, null))

        mBoardFooterLayout = findViewById(R.id.board_footerLayout)
        mBoardFooterMainText = findViewById(R.id.board_footer_main_text)
        mBoardFooterSubText = findViewById(R.id.board_footer_first_move_text)

        mBoardFooterLayout!!.setOnClickListener(footerClickListener)
        mBoardFooterMainText!!.setOnClickListener(footerClickListener)
        mBoardFooterSubText!!.setOnClickListener(footerClickListener)
    }

    //푸터의 텍스트의 글자를 값에 따라 Visibility설정하는 부분.
    fun showLoadingViews()
    {
        //푸터의 로딩바 출력.
        val progressBar = findViewById<ProgressBar>(R.id.board_footer_progressbar)
        // Only VISIBLE and INVISIBLE are swapped here and in hideLodingViews, so a footer view set
        // to GONE elsewhere keeps that state.
        if (View.INVISIBLE == progressBar.visibility)
        {
            progressBar.visibility = View.VISIBLE
        }
        //푸터의 로딩텍스트 보여주기
        val footerTextView = findViewById<TextView>(R.id.board_footer_loading_text)
        if (View.INVISIBLE == footerTextView.visibility)
        {
            footerTextView.visibility = View.VISIBLE
        }
        //푸터영역의 텍스트 많이 보기 클릭 부분을 감추기.
        if (mBoardFooterMainText!!.visibility == View.VISIBLE)
        {
            mBoardFooterMainText!!.visibility = View.INVISIBLE
        }
        if (mBoardFooterSubText!!.visibility == View.VISIBLE)
        {
            mBoardFooterSubText!!.visibility = View.INVISIBLE
        }
        val footerArrowImage = findViewById<ImageView>(R.id.board_footer_arrow_image)
        if (footerArrowImage.visibility == View.VISIBLE)
        {
            footerArrowImage.visibility = View.INVISIBLE
        }
    }

    //로딩뷰 감추기.
    fun hideLodingViews()
    {
        //푸터의 로딩바 감추기.
        val progressBar = findViewById<ProgressBar>(R.id.board_footer_progressbar)
        // This undoes showLoadingViews and ends a pull; it also runs on paging failure so neither
        // stays in its loading state.
        if (progressBar.visibility == View.VISIBLE)
        {
            progressBar.visibility = View.INVISIBLE
        }
        //푸터의 로딩 텍스트 감추기
        val loadingTextView = findViewById<TextView>(R.id.board_footer_loading_text)
        if (loadingTextView.visibility == View.VISIBLE)
        {
            loadingTextView.visibility = View.INVISIBLE
        }
        //푸터영역의 텍스트 많이 보기 클릭 부분을 보여주기.
        if (View.INVISIBLE == mBoardFooterMainText!!.visibility)
        {
            mBoardFooterMainText!!.visibility = View.VISIBLE
        }
        if (View.INVISIBLE == mBoardFooterSubText!!.visibility)
        {
            mBoardFooterSubText!!.visibility = View.VISIBLE
        }
        val footerArrowImage = findViewById<ImageView>(R.id.board_footer_arrow_image)
        if (View.INVISIBLE == footerArrowImage.visibility)
        {
            footerArrowImage.visibility = View.VISIBLE
        }
        // Ends the pull spinner. It runs on every path that finishes paging, including paging
        // started from the footer while no pull is in progress.
        findViewById<PullToRefreshListView>(R.id.pull_refresh_list).onRefreshComplete()
    }

    private fun pullRefreshListViewListener()
    {
        findViewById<PullToRefreshListView>(R.id.pull_refresh_list).setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener<ListView>
        {
            override fun onRefresh(refreshView: PullToRefreshBase<ListView>)
            {
                // Current date and time in abbreviated form, shown as the last-updated label
                // before the page is requested.
                val label = DateUtils.formatDateTime(applicationContext, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_ABBREV_ALL)
                refreshView.loadingLayoutProxy.setLastUpdatedLabel(label)
                getBoardListNumber()
            }
        })
        // Reaching the last row starts nothing; paging needs a pull or a footer tap.
        findViewById<PullToRefreshListView>(R.id.pull_refresh_list).setOnLastItemVisibleListener { }
    }

    internal fun listUpdate()
    {
        // Reached only when mBoardArrayList holds at least one item. The adapter wraps that list
        // object, which is why paging can addAll to it and call updateDisplay without building a
        // new adapter.
        mBoardListAdapter = BoardListAdapter(this, mBoardArrayList!!)
        mListView!!.adapter = mBoardListAdapter
        Log.d(TAG, "setList() call ")

        //테스트-------------------------------------------------------------------------------------------
        mListView!!.onItemClickListener = object : AdapterView.OnItemClickListener
        {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long)
            {
                Log.d(TAG, "mListview onItemClick position : $position")
            }
        }
        mListView!!.adapter = mBoardListAdapter
        mBoardListAdapter!!.updateDisplay()
    }

    fun getBoardListNumber()
    {
        // Nothing is requested while the list is null or empty, so paging only works after
        // getBoardList has returned at least one item; the footer and the pull go back to idle.
        if (!mPaging)
        {
            if (!mBoardArrayList.isNullOrEmpty())
            {
                mBoardArrayListSize = mBoardArrayList!!.size
                // The last row's id becomes the cursor. For example, if the last id is 4120, the
                // request carries the string "4120" with the board name.
                val toIdx = mBoardArrayList!![mBoardArrayList!!.size - 1].id
                // Set before posting so that a second trigger during DELAY_TIME or while the call
                // is in flight is ignored. Both callbacks clear it.
                mPaging = true
                mHandler.postDelayed(object : Runnable
                {
                    override fun run()
                    {
                        RetrofitBuilder.buildRetrofitManager().getBoardList("getList", "" + toIdx, mBoardName).enqueue(object : Callback<ArrayList<WhatTodayBoardItem>>
                        {
                            override fun onResponse(call: Call<ArrayList<WhatTodayBoardItem>>, response: Response<ArrayList<WhatTodayBoardItem>>?)
                            {
                                mPaging = false
                                // Retrofit gives a null body for unsuccessful HTTP responses, so
                                // such a response appends nothing and only restores the footer.
                                if (response != null && response.body() != null)
                                {
                                    // New rows are appended to the list the current adapter
                                    // already holds, and the adapter is told so they show.
                                    mBoardArrayList!!.addAll(response.body()!!)
                                    mBoardListAdapter!!.updateDisplay()

                                    // Scrolls so the first appended row sits at the top, as in the
                                    // example on mBoardArrayListSize.
                                    mListView!!.setSelectionFromTop(mBoardArrayListSize, 0)
                                    hideLodingViews()
                                }
                                else
                                {
                                    hideLodingViews()
                                }
                            }

                            override fun onFailure(call: Call<ArrayList<WhatTodayBoardItem>>?, t: Throwable?)
                            {
                                mPaging = false
                                hideLodingViews()
                            }
                        })
                    }
                }, DELAY_TIME.toLong())
            }
            else
            {
                hideLodingViews()
            }
        }
    }

    /**
     * Runs from onCreate, the refresh button and a result code of 1. The dialog cannot be
     * cancelled, so the screen stays blocked until a getBoardList callback dismisses it.
     */
    @UiThread
    fun progressStart()
    {
        dialog = ProgressDialog(this)
        dialog!!.setMessage(getString(R.string.loding_label))
        dialog!!.isIndeterminate = true
        dialog!!.setCancelable(false)
        dialog!!.show()
        getBoardList()
    }

    fun getBoardList()
    {
        Log.d(TAG, " getBoardList boardName : $mBoardName")
        mHandler.postDelayed(object : Runnable
        {
            override fun run()
            {
                // The call without a cursor asks for the board's first page. Its result replaces
                // the list instead of extending it.
                RetrofitBuilder.buildRetrofitManager().getBoardList("getList", mBoardName).enqueue(object : Callback<ArrayList<WhatTodayBoardItem>>
                {
                    override fun onResponse(call: Call<ArrayList<WhatTodayBoardItem>>, response: Response<ArrayList<WhatTodayBoardItem>>?)
                    {
                        dialog!!.dismiss()

                        mBoardArrayList = ArrayList()
                        mBoardArrayList!!.clear()
                        if (response != null)
                        {
                            // A null body leaves mBoardArrayList null, so paging does nothing
                            // until a later full load returns rows.
                            mBoardArrayList = response.body()
                        }

                        // On a null or empty result the shown rows and the comment count stay as
                        // they were; only the dialog goes away.
                        if (mBoardArrayList != null && mBoardArrayList!!.size != 0)
                        {
                            // The count field of the first row is used as the board's comment
                            // total in the header text.
                            val count = mBoardArrayList!![0].count
                            val comentTextView = findViewById<TextView>(R.id.comment_text)
                            comentTextView.text = getCommentString(count)
                            listUpdate()
                        }
                    }

                    override fun onFailure(call: Call<ArrayList<WhatTodayBoardItem>>, t: Throwable?)
                    {
                        // A failed load keeps the current rows and count and only dismisses the
                        // dialog after the toast.
                        Toast.makeText(applicationContext, "error", Toast.LENGTH_SHORT).show()
                        dialog!!.dismiss()
                    }
                })
            }
        }, DELAY_TIME.toLong())
    }

    fun getCommentString( commentCount : Int) : String
    {
        // The board_main_comment_text resource must hold a format placeholder that takes this
        // integer.
        return getString(R.string.board_main_comment_text, commentCount)
    }

    override fun onResume()
    {
        super.onResume()
        val adView = findViewById<AdView>(R.id.adView)
        // Forwards resume to the banner so it can start again; onPause below forwards pause before
        // the activity's own pause runs.
        adView.onResume()
    }

    override fun onPause()
    {
        val adView = findViewById<AdView>(R.id.adView)
        adView.onPause()
        super.onPause()
    }
}
