/*
 * Screen for one post's comments, read from "post-comments/<postKey>", with an input box for a new
 * comment and a banner ad. onCreate builds the presenter, takes the required post key from the
 * intent and sets up the list. A new CommentAdapter is made in every onStart and its listener is
 * removed in onStop, so the list is live only while the screen is visible. A comment goes through
 * the presenter, which calls successPostComment back to clear the input. Presenter subscriptions
 * are cleared in onDestroy.
 */
package com.jalsarel.mygirlfriend.ui.post

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.admixer.ads.AdInfo
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection
import com.jalsarel.mygirlfriend.BaseActivity
import com.jalsarel.mygirlfriend.R
import com.jalsarel.mygirlfriend.ui.post.adapter.CommentAdapter
import kotlinx.android.synthetic.main.activity_post_detail.*

class PostDetailActivity : BaseActivity(), PostDetailContract.View {
    override lateinit var presenter: PostDetailContract.Presenter
    private val linearLayoutManager: LinearLayoutManager by lazy { LinearLayoutManager(this) }
    // Null until the first onStart, then replaced on each later start.
    private var adapter: CommentAdapter? = null
    private lateinit var postKey: String
    private lateinit var commentsReference: DatabaseReference

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_detail)
        init()
        initListener()
        addBannerView()
    }

    fun init() {
        presenter = PostDetailPresenter(this)
        presenter.start()

        // Only a pull from the bottom edge starts a refresh.
        swifeRefresh.direction = SwipyRefreshLayoutDirection.BOTTOM

        // Get post key from intent
        postKey = intent.getStringExtra(EXTRA_POST_KEY)
        // A missing extra throws IllegalArgumentException, ending onCreate before
        // commentsReference is built.
        postKey = intent.getStringExtra(EXTRA_POST_KEY)
                ?: throw IllegalArgumentException("Must pass EXTRA_POST_KEY")

        // Initialize Database
        commentsReference = FirebaseDatabase.getInstance().reference.child("post-comments").child(postKey)
        recyclerPostComments.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        recyclerPostComments.setHasFixedSize(true)
        linearLayoutManager.apply {
            // reverseLayout puts adapter position 0 at the bottom, so each later item appears
            // above the earlier ones.
            reverseLayout = true
            stackFromEnd = true
        }
        recyclerPostComments.apply {
            layoutManager = linearLayoutManager
            itemAnimator = DefaultItemAnimator()
        }
    }

    private fun initListener() {
        buttonPostComment.setOnClickListener {
            postComment()
        }

        // The reload is requested and the spinner stops at once, without waiting for data; if no
        // adapter exists yet, nothing reloads.
        swifeRefresh.setOnRefreshListener {
            Log.d(TAG, "Refresh triggered at ${if (it == SwipyRefreshLayoutDirection.TOP) "top" else "bottom"}")
            adapter?.getCommentData()
            swifeRefresh.isRefreshing = false
        }
    }

    private fun addBannerView() {
        val adInfo = AdInfo("YOUR_ADMIXER_APP_CODE").apply {
            // 특정 Ad 수급 실패 시 SDK 내부에서 AD Retry 를 최대 몇 번까지 시행할 것 인지 설정한다.
            setMaxRetryCountInSlot(-1)
        }
        adView.setAdInfo(adInfo, this)
        // Adapter-specific banner sizes for admob, cauly and facebook are set on the same AdInfo
        // object that adView already holds.
        adInfo.apply {
            // setAdapterAdInfo 함수를 통해 해당 Adapter의 정보를 변경할 수 있다.
            setAdapterAdInfo("admob", "adSize", "SMART_BANNER")
            setAdapterAdInfo("cauly", "bannerHeight", "Fixed_50")
            setAdapterAdInfo("facebook", "adSize", "BANNER_HEIGHT_50")
        }
    }

    override fun onStart() {
        super.onStart()

        // Set up the comment adapter with the comments reference
        adapter = CommentAdapter(this, commentsReference)
        // The new adapter attaches to commentsReference again after onStop removed the previous
        // one's listener.
        recyclerPostComments.adapter = adapter
    }

    override fun onStop() {
        super.onStop()
        // cleanupListener detaches the adapter from the database while the screen is hidden; the
        // adapter object itself stays until the next onStart replaces it.
        if (adapter != null) {
            adapter!!.cleanupListener()
        }
    }

    private fun postComment() {
        val commentText = fieldCommentText.text.toString()
        // isEmpty rejects only zero-length text, so a comment of spaces alone is still posted.
        if (TextUtils.isEmpty(commentText)) {
            fieldCommentText.error = REQUIRED
            return
        }

        // The input is cleared only when the presenter calls successPostComment.
        presenter.postComment(commentText, postKey, commentsReference)
    }

    override fun successPostComment() {
        fieldCommentText.text.clear()
    }

    override fun onResume() {
        super.onResume()
        adView.onResume()
    }

    override fun onPause() {
        // The ad is paused before super.onPause, mirroring onResume, where it resumes after
        // super.onResume.
        adView.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.clearDisposable()
    }

    companion object {
        val TAG: String = PostDetailActivity::class.java.simpleName
        /**
         * Callers use this key to put the post key in the intent; the private setter leaves it
         * read-only outside this class.
         */
        var EXTRA_POST_KEY = "post_key"
            private set
        var REQUIRED = "Required"
            private set
    }
}
