/*
 * Builds the app's main screen and keeps it in sync with a Firebase Realtime Database. onCreate
 * streams the items under worldcup/today_in_animal into the shared GlobalData list and refreshes
 * the first tab as each one arrives. It also runs a join-bonus transaction on the signed-in user's
 * node and sets up the toolbar, drawer, tabs and ad views. A value listener on the same user node
 * is added in onResume and removed in onPause, and each snapshot it receives refreshes mUser and
 * the drawer header. Heart balances change only inside database transactions, so updates arriving
 * at the same time from other clients are not lost.
 */
package com.jalsarel.mygirlfriend.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.admixer.ads.AdInfo
import com.admixer.ads.AdMixer
import com.admixer.ads.AdView
import com.admixer.ads.InterstitialAd
import com.admixer.common.Logger
import com.bestsoft32.tt_fancy_gif_dialog_lib.TTFancyGifDialog
import com.bestsoft32.tt_fancy_gif_dialog_lib.TTFancyGifDialogListener
import com.byappsoft.sap.launcher.Sap_act_main_launcher
import com.byappsoft.sap.utils.Sap_Func
import com.ezhome.rxfirebase2.database.RxFirebaseDatabase
import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.MutableData
import com.google.firebase.database.ServerValue
import com.google.firebase.database.Transaction
import com.google.firebase.database.ValueEventListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import com.jalsarel.mygirlfriend.BaseActivity
import com.jalsarel.mygirlfriend.R
import com.jalsarel.mygirlfriend.activity.SettingsActivity
import com.jalsarel.mygirlfriend.auth.SignInActivity
import com.jalsarel.mygirlfriend.fragment.RankingFragment
import com.jalsarel.mygirlfriend.fragment.WorldcupFragment
import com.jalsarel.mygirlfriend.model.GlobalData
import com.jalsarel.mygirlfriend.model.Point
import com.jalsarel.mygirlfriend.model.User
import com.jalsarel.mygirlfriend.model.WorldCupItem
import com.jalsarel.mygirlfriend.popup.NickNameDialog
import com.jalsarel.mygirlfriend.util.ActivityUtil
import com.jalsarel.mygirlfriend.util.Log
import com.jalsarel.mygirlfriend.util.RemoteConfig
import com.jalsarel.util.AdsUtil

import me.leolin.shortcutbadger.ShortcutBadger

import pub.devrel.easypermissions.EasyPermissions
import rx.Subscription

/**
 * Single screen holding two tabs, a navigation drawer and a banner ad; it is both the MVP view for
 * MainPresenter and the drawer's item listener.
 */
class MainActivity : BaseActivity(), MainContract.View, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Parallel lists filled only by ViewPagerAdapter.addFrag, so index i of one always matches
     * index i of the other; index 0 is the WorldcupFragment, which the child-added callback relies
     * on.
     */
    private val mFragmentList= ArrayList<Fragment>()
    private val mFragmentTitleList= ArrayList<String>()

    /**
     * Null until the first snapshot from the user listener arrives; initializeNavigationView shows
     * nothing user-specific while it is null.
     */
    var mUser: User? = null
    var mWorldcupItem: WorldCupItem? = null
    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager
    var settingIamgeView: ImageView? = null

    var fanTextView: TextView? = null
    var nickNameDialog: NickNameDialog? = null

    /**
     * Assigned at the start of onCreate, before any other code calls it, which is why it can be
     * lateinit.
     */
    lateinit override var presenter: MainContract.Presenter

    private var interstitialAd: InterstitialAd? = null
    /**
     * Kept so onDestroy can unsubscribe; otherwise child events would keep arriving for a
     * destroyed activity.
     */
    private var worldcupSubscription: Subscription? = null
    /**
     * Closure that removes the current user listener; it is replaced on each onResume and invoked
     * in onPause.
     */
    private var removeUserListener: (() -> Unit)? = null

    /**
     * Order matters here: the shared list is cleared before the child stream starts, the progress
     * dialog is shown before either listener can hide it, and init() builds the tabs that the
     * stream callback later refreshes. Firebase delivers these callbacks after onCreate returns,
     * but the firstOrNull/as? guard still covers the case where the pager is not built yet.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        presenter = MainPresenter(this)
        presenter.start()

        FirebaseMessaging.getInstance().subscribeToTopic("today_in_animal")
        FirebaseInstanceId.getInstance().token
        removeBadger()

        val worldcupRef = FirebaseDatabase.getInstance().reference
                .child("worldcup").child("today_in_animal")

        // GlobalData outlives this activity and child-added replays every existing child, so
        // without this clear a recreated activity would hold every item twice.
        GlobalData.firebaseWorldcupItemList.clear()

        showProgressDialog()
        // Fires once for each existing child, then for each child added later, until onDestroy.
        worldcupSubscription = RxFirebaseDatabase.getInstance()
                .observeChildAdded(worldcupRef)
                .doOnCompleted {
                    Log.d(TAG, "doOnCompleted")
                }
                .subscribe({
                    // Hidden on the first item received, on error, or once the node is read.
                    hideProgressDialog()
                    // Children that do not map to WorldCupItem are skipped, yet they still hide
                    // the dialog and trigger a refresh.
                    val worldcupItem = it.dataSnapshot.getValue(WorldCupItem::class.java)
                    if(worldcupItem != null)
                        GlobalData.firebaseWorldcupItemList.add(worldcupItem)
                    // The 월드컵 tab shows the list as it grows.
                    (mFragmentList.firstOrNull() as? WorldcupFragment)?.refresh()
                    Log.d(TAG, "worldcupItem : $worldcupItem")
                }, {
                    hideProgressDialog()
                    Log.d(TAG, "it.message ${it.message}")
                    Toast.makeText(this@MainActivity, it.message, Toast.LENGTH_SHORT).show()
                })
        // A category with no children sends no child event.
        worldcupRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) = hideProgressDialog()
            // A cancelled read does nothing here; the Rx error branch above hides the dialog in
            // that case.
            override fun onCancelled(databaseError: DatabaseError) {}
        })

        init()
        initAdmixer()
        addInterstitialView()

        // Same users/uid node that the user listener later watches.
        var postRef = mDatabase.child("users").child(uid)
        userCheck(postRef)
        // mUser is still null at this point, so this call only wires the drawer listener; the
        // header is filled once the user listener delivers a snapshot.
        initializeNavigationView()
    }

    /**
     * The null check makes repeated calls harmless; onDestroy stops the ad and clears the field.
     */
    private fun addInterstitialView(){
        if(this.interstitialAd != null){
            return
        }

        val adInfo = AdInfo("YOUR_INTERSTITIAL_AD_ID")
        adInfo.setInterstitialTimeout(0)
        adInfo.setMaxRetryCountInSlot(-1)

        this.interstitialAd = InterstitialAd(this)
        this.interstitialAd?.setAdInfo(adInfo, this)
        this.interstitialAd?.startInterstitial()
    }

    /**
     * Adapters are registered before AdMixer.init, and the banner is bound to the view declared in
     * the layout. Its per-adapter sizes are set on the same AdInfo object that was passed to
     * setAdInfo.
     */
    private fun initAdmixer() {
        Logger.setLogLevel(Logger.LogLevel.Verbose)
        AdMixer.registerAdapter("admob", "com.admixer.sample.adapters.AdmobAdapter")
        AdMixer.registerAdapter("cauly", "com.admixer.sample.adapters.CaulyAdapter")
        AdMixer.registerAdapter("facebook", "com.admixer.sample.adapters.FacebookAdapter")
        AdMixer.init(this, "YOUR_ADMIXER_APP_KEY", AdsUtil.adunits)

        AdMixer.setTagForChildDirectedTreatment(0)

        MobileAds.initialize(this, OnInitializationCompleteListener {})
        AudienceNetworkAds.initialize(this)

        val adInfo = AdInfo("YOUR_BANNER_AD_ID")
        adInfo.setMaxRetryCountInSlot(-1)
        val adView = findViewById<AdView>(R.id.adView)
        adView.setAdInfo(adInfo, this)
        adInfo.setAdapterAdInfo("admob", "adSize", "SMART_BANNER")
        adInfo.setAdapterAdInfo("cauly", "bannerHeight", "Fixed_50")
        adInfo.setAdapterAdInfo("facebook", "adSize", "BANNER_HEIGHT_50")
    }

    /**
     * Clears the launcher icon count and also resets the stored badger_count to 0, so later
     * increments elsewhere start from zero.
     */
    private fun removeBadger() {
        ShortcutBadger.removeCount(applicationContext)
        val badge = getSharedPreferences("badger", 0)
        val editor = badge.edit()
        editor.putInt("badger_count", 0)
        editor.apply()
    }

    /**
     * setSupportActionBar must run before supportActionBar!! is read below, and setupViewPager
     * must fill the title list before index 0 is read.
     */
    fun init() {
        val toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)

        val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults)

        // An argument of 0 asks for a fetch with no cache age; the log lines run on both branches,
        // so after a failed fetch RemoteConfig reads the defaults or the earlier activated values.
        mFirebaseRemoteConfig.fetch(0).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                Log.d(TAG, "Fetch Succeeded")
                // Once the config is successfully fetched it must be activated before newly fetched
                // values are returned.
                mFirebaseRemoteConfig.activateFetched()
            } else {
                Log.d(TAG, "Fetch Failed")
            }

            Log.d(TAG, "RemoteConfig.isWtzStart() : " + RemoteConfig.isWtzStart())
            Log.d(TAG, "RemoteConfig.wtzTwo() : " + RemoteConfig.wtzTwo())
        }

        val drawer = findViewById(R.id.drawer_layout) as DrawerLayout
        val toggle = ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer.setDrawerListener(toggle)
        toggle.syncState()

        viewPager = findViewById(R.id.viewpager) as ViewPager
        setupViewPager(viewPager)

        supportActionBar!!.title = mFragmentTitleList[0]
        tabLayout = findViewById(R.id.tabs) as TabLayout
        tabLayout.setupWithViewPager(viewPager)
        // With setupWithViewPager this keeps the tab strip following swipes; the tab listener
        // below does the reverse and also keeps the toolbar title matched to the tab, e.g.
        // position 1 shows the second title.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                Log.d(TAG, "tabSelected getPosition() : " + tab.position)
                viewPager.currentItem = tab.position
                supportActionBar!!.title = mFragmentTitleList[tab.position]
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                Log.d(TAG, "tabReSelected:  " + tab.text!!)
            }
        })
    }

    /**
     * addValueEventListener returns the listener, and it is captured together with its reference
     * so onPause can detach exactly this registration. If both steps did not run, each onResume
     * would stack another listener.
     */
    private fun addUserListener(){
        val userRef = mDatabase.child("users").child(uid)

        // Stays attached until onPause, so every change to the user node refreshes mUser, the
        // session map and the drawer header.
        val listener = userRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val user = dataSnapshot.getValue(User::class.java)

                Log.d(TAG, "check user " + user)

                if(user != null){
                    // Keeps the shared session map keyed by uid up to date with the latest server
                    // copy before the header is redrawn.
                    GlobalData.sessionMap[uid] = user
                    mUser = user
                    initializeNavigationView()
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
                // Getting the user failed, log a message
                Log.w(TAG, "getUser:onCancelled", databaseError.toException())
            }
        })
        removeUserListener = { userRef.removeEventListener(listener) }
    }

    /**
     * Transaction on the user node that grants the join bonus once. When the local copy is not
     * loaded yet, Firebase calls doTransaction with null and this returns the data unchanged; if
     * the server holds a value, the transaction is retried with it. A user whose email is empty is
     * left unchanged. Example: hart 20 and join false become hart 520 and join true; a later run
     * sees join true and writes the same values back.
     */
    private fun userCheck(postRef: DatabaseReference) {
        postRef.runTransaction(object : Transaction.Handler {
            override fun doTransaction(mutableData: MutableData): Transaction.Result {
                val user = mutableData.getValue(User::class.java)
                                ?: return Transaction.success(mutableData)

                Log.d(TAG, "doTransaction p : $user")

                if (user.email.isEmpty()) {
                    return Transaction.success(mutableData)
                }

                if (!user.join) {
                    // Grant the join bonus once
                    user.hart = user.hart + JOIN_HART
                    user.join = true
                }

                // Set value and report transaction success
                mutableData.setValue(user)
                return Transaction.success(mutableData)
            }

            override fun onComplete(databaseError: DatabaseError?, b: Boolean, dataSnapshot: DataSnapshot?) {
                // Transaction completed
                Log.d(TAG, "postTransaction:onComplete:" + databaseError)
            }
        })
    }

    /**
     * Runs again after every user snapshot, so the header texts, click listener and fan field are
     * rebound each time; with no user or an empty uid the header is left as it is.
     */
    private fun initializeNavigationView() {
        Log.d(TAG, "initializeNavigationView() : $mUser")
        val navigationView = findViewById(R.id.nav_view) as NavigationView
        navigationView.setNavigationItemSelectedListener(this)

        // The drawer header is the first header view of the NavigationView.
        val navHeader = navigationView.getHeaderView(0)

        if (mUser != null && !uid.isEmpty()) {
            val nick_textView = navHeader.findViewById(R.id.nick_textView) as TextView
            val hartTextView = navHeader.findViewById(R.id.hartTextView) as TextView
            val levelScoreTextView = navHeader.findViewById(R.id.levelScoreTextView) as TextView
            fanTextView = navHeader.findViewById(R.id.fanTextView) as TextView

            settingIamgeView = navHeader.findViewById<ImageView>(R.id.settingIamgeVIew)
            settingIamgeView!!.visibility = View.VISIBLE
            settingIamgeView!!.setOnClickListener { view -> showPopup() }

            nick_textView.setText("닉네임 : " + mUser!!.username)
            hartTextView.setText("하트 : " + mUser!!.hart)
            levelScoreTextView.setText("레벨 점수 " + mUser!!.levelScore)

            getFanInfo()
        }
    }

    fun getFanInfo() {
        val user = mUser
    }

    private fun getMyInfo(category: String, id: String) {
        if (category.isNotEmpty() && id.isNotEmpty()) {
            Log.d(TAG, "check()")
            // Get a reference to the worldcup item
            val database = FirebaseDatabase.getInstance()
            val ref = database.reference

            val postRef = ref.child("worldcup").child(category).child(id)

            postRef.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    mWorldcupItem = dataSnapshot.getValue(WorldCupItem::class.java)

                    if (mWorldcupItem != null) {
                        val itemContent = mWorldcupItem?.content
                        val itemName = mWorldcupItem?.name
                        if (itemContent!!.isEmpty()) {
                            fanTextView?.setText("팬 : $itemName")
                        } else {
                            fanTextView?.setText("팬 : $itemName($itemContent)")
                        }
                    }

                }

                override fun onCancelled(databaseError: DatabaseError) {
                    // Getting the item failed, log a message
                    Log.w(TAG, "getWorldcupItem:onCancelled " + databaseError.toException())
                }
            })
        }
    }

    /**
     * Checks the cost of 50 hearts against the cached mUser. The name is written straight to
     * users/uid/username, and the charge then runs as a separate transaction on the whole user
     * node. mUser!! requires that the user snapshot has arrived, which is true because the
     * settings icon is only shown after that.
     */
    private fun showPopup() {
        nickNameDialog = NickNameDialog.Builder(this)
                .setCancelable(true)
                .setOkListener { dialog, which ->
                    if (mUser!!.hart >= 50) {
                        val nickName = nickNameDialog?.getNickName()
                        mDatabase.child("users").child(uid).child("username").setValue(nickName)

                        var postRef = mDatabase.child("users").child(uid)
                        onUserHartCheck(postRef, 50)
                    } else {
                        Toast.makeText(this@MainActivity, "하트가 부족합니다.", Toast.LENGTH_SHORT).show()
                    }
                }
                .setNoListener { dialog, which ->

                }
                .show()
    }

    /**
     * Moves hart from the balance into levelScore as one atomic change, and aborts when the stored
     * balance is lower than the cost. Example with cost 50: hart 120 and levelScore 10 become hart
     * 70 and levelScore 60; with hart 30 nothing is written and committed is false.
     */
    private fun onUserHartCheck(postRef: DatabaseReference, hart: Long) {
        postRef.runTransaction(object : Transaction.Handler {
            override fun doTransaction(mutableData: MutableData): Transaction.Result {
                val user = mutableData.getValue(User::class.java)
                        ?: return Transaction.success(mutableData)
                // The stored balance may be lower than the one the dialog checked.
                if (user.hart < hart) return Transaction.abort()
                user.hart = user.hart - hart
                user.levelScore = user.levelScore + hart
                // Set value and report transaction success
                mutableData.setValue(user)
                return Transaction.success(mutableData)
            }

            override fun onComplete(databaseError: DatabaseError?, committed: Boolean, dataSnapshot: DataSnapshot?) {
                // Transaction completed
                Log.d(TAG, "postTransaction:onComplete databaseError: " + databaseError)
                Log.d(TAG, "postTransaction:onComplete boolean: " + committed)
            }
        })
    }

    /**
     * The order of addFrag calls fixes the tab positions: 0 is the worldcup fragment, which
     * onCreate's callback refreshes, and 1 is the ranking fragment.
     */
    private fun setupViewPager(viewPager: ViewPager) {
        val adapter = ViewPagerAdapter(supportFragmentManager)
        adapter.addFrag(WorldcupFragment.newInstance(""), "월드컵")
        adapter.addFrag(RankingFragment(), "랭킹")
        viewPager.adapter = adapter
    }

    /**
     * An open drawer is closed first; otherwise the presenter handles back, and because super is
     * not called the activity is not finished here.
     */
    override fun onBackPressed() {
        val drawer = findViewById(R.id.drawer_layout) as DrawerLayout

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            presenter.nativeTedAdmobDialog()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Action bar item clicks are left to the default handling.
        item.itemId

        return super.onOptionsItemSelected(item)
    }

    /**
     * Results are also forwarded to EasyPermissions, with this activity as the receiver of its
     * callbacks.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.d(TAG, "requestCode : $requestCode")

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this@MainActivity)
    }

    /**
     * Receives TedPermission results from initTedPermission; on grant it updates the notification
     * bar, and on denial it does nothing.
     */
    private val permissionListener: PermissionListener = object : PermissionListener {
        override fun onPermissionGranted() {
            Log.d(TAG, "Permission Granted")
            Sap_Func.notiUpdate(applicationContext)
        }

        override fun onPermissionDenied(deniedPermissions: List<String>?) {
        }
    }

    /**
     * The drawer is closed after every item, even sign out, which finishes the activity; true
     * marks the item as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        val id = item.itemId

        if (id == R.id.nav_sign_out) {
            signOut()
        } else if(id == R.id.nav_huvle){

            showHuvleNoti()
        }else if(id == R.id.nav_setting){
            startActivity(Intent(this, SettingsActivity::class.java))
        }else if(id == R.id.nav_info){
            ActivityUtil.startTermsOfUseActivity(this)
        }

        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * ON requests storage permissions only while the notification bar feature is off, and the
     * permission grant then turns it on; OFF cancels the feature directly.
     */
    private fun showHuvleNoti(){
        TTFancyGifDialog.Builder(this)
                .setTitle("허블노티")
                .setMessage("상태바를 내려 더욱 간편하게, 허블 브라우저 기능을 이용해봅시다.")
                .setPositiveBtnText("ON")
                .setNegativeBtnText("OFF")
                .setPositiveBtnBackground("#22b573")
                .setGifResource(R.drawable.gif1)      //pass your gif, png or jpg
                .isCancellable(true)
                .OnPositiveClicked(object : TTFancyGifDialogListener {
                    override fun OnClick() {

                        if(!Sap_Func.isNotiBarState(applicationContext!!)){
                            initTedPermission()
                        }

                    }
                })
                .OnNegativeClicked(object : TTFancyGifDialogListener {
                    override fun OnClick() {
                        Sap_Func.notiCancel(applicationContext!!)
                    }
                })
                .build()
    }

    /**
     * The result goes to permissionListener; if denied, the library shows the settings message
     * with a button that opens settings.
     */
    private fun initTedPermission() {
        TedPermission.with(this@MainActivity)
                .setPermissionListener(permissionListener)
                .setDeniedTitle("Permission denied")
                .setDeniedMessage(getString(R.string.grant_permissions_settings))
                .setGotoSettingButton(true)
                .setRationaleConfirmText("확인")
                .setDeniedCloseButtonText("닫기")
                .setGotoSettingButtonText("설정")
                .setPermissions(
                        android.Manifest.permission.READ_EXTERNAL_STORAGE
                        , android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .check()
    }

    /**
     * finish() removes this screen so back from the sign-in screen does not return to it.
     */
    private fun signOut() {
        FirebaseAuth.getInstance().signOut()
        startActivity(Intent(this, SignInActivity::class.java))
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)

        drawer.isDrawerOpen(GravityCompat.START)
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 포인트 적립하기
     *
     * @param postRef
     * @param point
     */
    fun takWithdrawPoints(postRef: DatabaseReference, point: Int) {

        postRef.runTransaction(object : Transaction.Handler {
            override fun doTransaction(mutableData: MutableData): Transaction.Result {
                val user = mutableData.getValue(User::class.java)
                        ?: return Transaction.success(mutableData)

                Log.d(TAG, "doTransaction p : $user")

                if (user.username.isEmpty()) {
                    return Transaction.success(mutableData)
                }

                user.hart = user.hart + point

                // Set value and report transaction success
                mutableData.setValue(user)
                return Transaction.success(mutableData)
            }

            override fun onComplete(databaseError: DatabaseError?, b: Boolean, dataSnapshot: DataSnapshot?) {
                // Transaction completed
                Log.d(TAG, "postTransaction:onComplete:" + databaseError)
            }
        })
    }

    /**
     * 포인트 저장시키기
     *
     * @param postRef
     * @param point
     */
    fun pointSave(postRef: DatabaseReference, point: Int, type: String = "TNKPOINT") {

        val cPoint = Point(uid, type, point)

        val key = postRef.push().key
        val postValues = cPoint.toMap()
        postValues["timestamp"] = ServerValue.TIMESTAMP
        val childUpdates = HashMap<String, Any>()
        if (key != null) {
            childUpdates[key] = postValues
        }
        postRef.updateChildren(childUpdates)
    }

    /**
     * Reads the activity's lists directly, so every addFrag call must happen before the adapter is
     * set on the pager, since no change notification is sent.
     */
    inner class ViewPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }
        override fun getCount(): Int {
            return mFragmentList.size
        }

        fun addFrag(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence {
            return mFragmentTitleList[position]
        }
    }

    /**
     * Pairs with onPause: the user listener is attached only while the screen is in the
     * foreground, and each resume delivers the current user snapshot again.
     */
    override fun onResume() {
        super.onResume()

        // Attaches the value listener to the user node again; onPause removed it.
        addUserListener()
        var adView: AdView = findViewById(R.id.adView)
        adView.onResume()

        // The notification-bar launcher starts only when BaseActivity's checkPermission returns
        // true.
        if(checkPermission()) {
            Sap_Func.setNotiBarLockScreen(this@MainActivity, false)

            Sap_act_main_launcher.initsapStart(this@MainActivity, "YOUR_SAP_ID", true, true)
        }
    }

    /**
     * Detaches the listener that onResume added; before the first onResume the closure is null and
     * nothing runs.
     */
    override fun onPause() {
        super.onPause()
        removeUserListener?.invoke()

        var adView: AdView = findViewById(R.id.adView)
        adView.onPause()
    }

    override fun onStart() {
        super.onStart()

    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Stops the interstitial, ends the child-added stream and destroys the banner before
     * super.onDestroy.
     */
    override fun onDestroy() {
        if(this.interstitialAd != null) {
            this.interstitialAd?.stopInterstitial()
            this.interstitialAd = null
        }
        worldcupSubscription?.unsubscribe()
        findViewById<AdView>(R.id.adView).destroy()
        super.onDestroy()
    }

    companion object {
        val TAG = MainActivity::class.java.simpleName

        /**
         * Join bonus added by userCheck; it is a var, so it can be changed at runtime before a
         * transaction reads it.
         */
        var JOIN_HART = 500
    }

}
