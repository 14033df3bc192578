/*
 * Hosts two tabbed pages, one ordered by hearts and one by newest, and keeps the toolbar title in
 * step with the selected tab. onCreate fills the fragment and title lists through setupViewPager
 * before it wires the tabs, because the first title is read from index 0. Pager and tabs are
 * linked both ways. Each tab selection also stores the tab's position as an argument bundle on
 * that tab's fragment. Intent extras are read lazily, so each one is cast only when first
 * accessed.
 */
package com.jalsarel.mygirlfriend.post

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.jalsarel.mygirlfriend.BaseActivity
import com.jalsarel.mygirlfriend.R
import com.jalsarel.mygirlfriend.model.WorldCupItem
import com.jalsarel.mygirlfriend.util.Log
import com.jalsarel.mygirlfriend.util.WhatTodayGameInfo

class PostMainActivity : BaseActivity() {

    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager? = null

    /**
     * Paired lists: index i in both describes the same page, and the adapter reads them directly.
     */
    private val mFragmentList = ArrayList<Fragment>()
    private val mFragmentTitleList = ArrayList<String>()

    val mWorldcupItem by lazy {
        // Lazy, so a missing or mistyped extra fails only on first read, not when the activity is
        // created.
        intent.getSerializableExtra("WORLDCUP_ITEM") as WorldCupItem
    }
    val mGameItem by lazy {
        intent.getSerializableExtra("GAME_INFO") as WhatTodayGameInfo
    }
    val jsonPath: String? by lazy{
        intent.getStringExtra("INFO")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_main)

        val toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)


        viewPager = findViewById(R.id.viewpager) as ViewPager
        setupViewPager(viewPager!!)

        // Index 0 exists only after setupViewPager has added the pages; reading it earlier would
        // throw.
        getSupportActionBar()!!.setTitle(mFragmentTitleList[0])

        tabLayout = findViewById(R.id.tabs) as TabLayout
        tabLayout!!.setupWithViewPager(viewPager)

        viewPager!!.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                Log.d(TAG, "tabSelected getPosition() : " + tab.position)
                // Moves the pager to the tapped tab.
                viewPager!!.currentItem = tab.position

                getSupportActionBar()!!.setTitle(mFragmentTitleList[tab.position])

                // data bundling
                var bundle = Bundle()
                bundle.putInt("position", tab.position)

                // Position 0 gives the hearts page and position 1 the newest page; the bundle
                // replaces any earlier arguments.
                mFragmentList.get(tab.position).setArguments(bundle)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })
    }

    /**
     * Setup tabpage
     * @param viewPager
     */
    private fun setupViewPager(viewPager: ViewPager) {
        val adapter = ViewPagerAdapter(supportFragmentManager)

        // The order of the addFrag calls sets the page order: hearts at index 0, newest at index
        // 1.
        adapter.addFrag(PostRankingFragment(), "하트순")
        adapter.addFrag(PostNewFragment(), "최신순")

        viewPager.adapter = adapter
    }

    inner class ViewPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {

        override fun getItem(position: Int): Fragment {
            // FragmentPagerAdapter calls this only when it has no existing fragment for that
            // position.
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        /**
         * Appends to both lists together, which keeps their indexes paired.
         */
        fun addFrag(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence {
            return mFragmentTitleList[position]
        }
    }

    companion object {
        private val TAG = PostMainActivity::class.java.simpleName
    }
}
