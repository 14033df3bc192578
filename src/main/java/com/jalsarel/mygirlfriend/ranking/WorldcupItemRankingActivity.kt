/*
 * Shows a ranked list of world cup items read from one fixed data path, with a banner ad and an
 * interstitial ad. onCreate sets up the RecyclerView, starts a FirebaseHelper query whose snapshot
 * children fill worldCupItemList, and then loads the ads. That list is shared: the Rx callbacks
 * fill and sort it, and the inner adapter reads it by position, so notifyDataSetChanged must
 * follow each change. Image clicks reach the adapter's RankingContract.View callback and go to a
 * RankingPresenter that opens the profile. The query's subscription is held in a
 * CompositeSubscription that onDestroy clears.
 */
package com.jalsarel.mygirlfriend.ranking

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.admixer.ads.AdInfo
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.jalsarel.mygirlfriend.BaseActivity
import com.jalsarel.mygirlfriend.R
import com.jalsarel.mygirlfriend.databinding.CardRankingFunctionBinding
import com.jalsarel.mygirlfriend.fragment.presenter.RankingContract
import com.jalsarel.mygirlfriend.fragment.presenter.RankingPresenter
import com.jalsarel.mygirlfriend.model.WhatTodayInfo
import com.jalsarel.mygirlfriend.model.WorldCupItem
import com.jalsarel.mygirlfriend.util.FirebaseHelper
import com.jalsarel.mygirlfriend.util.Log
import java.util.Collections
import kotlinx.android.synthetic.main.worldcup_rank_activity.*
import rx.Observable
import rx.subscriptions.CompositeSubscription

class WorldcupItemRankingActivity : BaseActivity() {
    private val subscriptions by lazy {
        CompositeSubscription()
    }

    /**
     * The adapter is created with the activity, so it is ready before init attaches it. Until the
     * query returns, it shows an empty list.
     */
    private var adater = MyAdapter()

    private var worldCupId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.worldcup_rank_activity)
        // The id defaults to 0 when the intent has no WORLDCUP_ID extra. Here it is only logged.
        worldCupId = intent.getIntExtra("WORLDCUP_ID", 0)
        Log.d(TAG, "onCreate worldCupId : $worldCupId")

        // init must run before the query, so the adapter is already attached when the callbacks
        // call notifyDataSetChanged.
        init()
        getWorldCupItemList()

        addInterstitialView()
        addBannerView()
    }

    fun init() {
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = adater
    }

    private fun addBannerView() {
        val adInfo = AdInfo("ADMIXER_APP_KEY")
        adInfo.maxRetryCountInSlot = -1
        adView.setAdInfo(adInfo, this)
        adInfo.setAdapterAdInfo("admob", "adSize", "SMART_BANNER")
        adInfo.setAdapterAdInfo("cauly", "bannerHeight", "Fixed_50")
        adInfo.setAdapterAdInfo("facebook", "adSize", "BANNER_HEIGHT_50")
    }

    private val interstitialAd by lazy {
        InterstitialAd(this)
    }

    /**
     * This is read lazily from the INFO extra, which defaults to 0. It is only passed on when a
     * profile is opened.
     */
    private val whatTodayInfoIndex by lazy {
        intent.getIntExtra("INFO", 0)
    }

    private fun addInterstitialView() {
        interstitialAd.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        // Only onAdLoaded acts. A failed load is ignored, and no new request is made.
        interstitialAd.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // Show the interstitial as soon as it has loaded
                interstitialAd.show()
            }

            override fun onAdOpened() {
            }

            override fun onAdClosed() {
            }

            override fun onAdLeftApplication() {
            }

            override fun onAdFailedToLoad(error: Int) {
            }
        }
        interstitialAd.loadAd(AdRequest.Builder().build())
    }


    /**
     * The Rx callbacks fill this list in place, and the adapter reads the same instance, so it is
     * never replaced.
     */
    private var worldCupItemList = ArrayList<WorldCupItem>()

    private fun getWorldCupItemList() {
        Log.d(TAG, "getWorldCupItemList")

        // If whatTodayJsonPath is null, an empty path is passed. In practice it is always set,
        // because whatTodayInfo is initialised when the activity is constructed, before onCreate
        // runs.
        val subscription = FirebaseHelper.getWorldCupItemList(whatTodayInfo.whatTodayJsonPath ?: "")
                .flatMap {
                    // The list is cleared first, so each emitted snapshot replaces the items
                    // instead of adding to them.
                    worldCupItemList.clear()
                    for (itemSnapshot in it.children) {
                        // A child that cannot be mapped to WorldCupItem throws here. Rx then
                        // routes the error to the error handler, the list is left partly filled,
                        // and the error handler shows it unsorted.
                        val worldCupItem = itemSnapshot.getValue(WorldCupItem::class.java)!!
                        worldCupItemList.add(worldCupItem)
                    }
                    // The empty string only signals that the list is filled. The subscriber
                    // ignores it.
                    Observable.just("")
                }
                .subscribe({
                    // Reversing the ascending score comparator sorts by score, highest first. For
                    // example, scores 3, 9 and 5 become 9, 5 and 3. Collections.sort is stable, so
                    // equal scores keep their snapshot order.
                    Collections.sort(worldCupItemList, Collections.reverseOrder(RankingComparator()))
                    Log.d(TAG, "getWorldCupItemList list : $worldCupItemList")
                    Log.d(TAG, "getWorldCupItemList subscribe !!!!")
                    adater.notifyDataSetChanged()
                }, {
                    Log.d(TAG, "it.message11 " + it.message)
                    adater.notifyDataSetChanged()
                })
        // The subscription is added here so that onDestroy can unsubscribe it.
        subscriptions.add(subscription)
    }

    private val whatTodayInfo = WhatTodayInfo().apply {
        whatTodayJsonPath = "today_in_animal"
    }

    /**
     * Returns the plain ascending order of score. Descending order comes only from wrapping it in
     * reverseOrder.
     */
    private inner class RankingComparator : Comparator<WorldCupItem> {
        override fun compare(first: WorldCupItem, second: WorldCupItem): Int {
            if (first.score < second.score) {
                return -1
            } else if (first.score > second.score) {
                return 1
            } else {
                return 0
            }
        }
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The card layout must be a data-binding layout. Otherwise bind returns null and the !!
         * throws.
         */
        val binding: CardRankingFunctionBinding = DataBindingUtil.bind<CardRankingFunctionBinding>(itemView)!!
    }

    inner class MyAdapter : RecyclerView.Adapter<WorldcupItemRankingActivity.MyViewHolder>(), RankingContract.View {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WorldcupItemRankingActivity.MyViewHolder {
            val view = LayoutInflater.from(this@WorldcupItemRankingActivity)
                    .inflate(R.layout.card_ranking_function, parent, false)
            return MyViewHolder(view)
        }

        override fun onBindViewHolder(holder: WorldcupItemRankingActivity.MyViewHolder, position: Int) {
            Log.d(TAG, "position: $position")
            // The displayed rank is 1-based: position 0 shows 1. It matches the sorted order only
            // after the sort has run.
            holder.binding.index = position + 1
            holder.binding.worldCupItem = worldCupItemList[position]
            // Each bind creates a new presenter, with this adapter as its view. Clicks from the
            // card therefore come back to nameClick or imageClick.
            holder.binding.presenter = RankingPresenter(this, this@WorldcupItemRankingActivity)
            holder.binding.executePendingBindings()
        }

        override fun getItemCount(): Int {
            return worldCupItemList.size
        }

        /**
         * Name clicks are received but have no effect.
         */
        override fun nameClick(worldCupItem: WorldCupItem) {
        }

        override fun imageClick(worldCupItem: WorldCupItem) {
            Log.d(TAG, "imageClick : $worldCupItem")
            showProfile(worldCupItem)
        }

    }

    /**
     * A new presenter is built for each call, using the same data path and INFO index that this
     * screen uses.
     */
    private fun showProfile(worldcupItem: WorldCupItem) {
        // The profile is opened by the presenter's code, which the 랭킹 tab shares.
        RankingPresenter(adater, this).showProfile(worldcupItem, whatTodayInfo.whatTodayJsonPath, whatTodayInfoIndex)
    }

    override fun onResume() {
        super.onResume()

        adView.onResume()
    }

    /**
     * The ad view is paused before super.onPause, and it is resumed after super.onResume.
     */
    public override fun onPause() {
        adView.onPause()

        super.onPause()
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy()")
        // clear unsubscribes the query, so no later callback sorts the list or refreshes the
        // adapter after the activity is gone.
        subscriptions.clear()

        super.onDestroy()
    }


    companion object {
        private val TAG = WorldcupItemRankingActivity::class.java.simpleName
    }
}
