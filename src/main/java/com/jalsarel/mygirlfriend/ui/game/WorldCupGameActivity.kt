/*
 * Runs a pairwise elimination tournament over a list of WorldCupItem entries and shows the winner.
 * The presenter supplies the items through setWorldCupItemList, which opens a dialog where the
 * user picks a bracket size; the items are then shuffled and shown two at a time. Tapping a
 * picture plays exit animations on both sides, and when both have ended nextGame records the
 * winner and advances. Winners of each round are collected in worldCupTempItemList and become the
 * next round's worldCupItems until one remains. Each match win adds to the player's and the item's
 * scores in Firebase, and the end screen offers ranking, a board, a replay, saving and sharing.
 */
package com.jalsarel.mygirlfriend.ui.game

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.FileProvider

import com.admixer.ads.AdInfo
import com.admixer.ads.AdView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import com.kakao.KakaoLink
import com.kakao.KakaoParameterException
import com.kakao.KakaoTalkLinkMessageBuilder
import com.jalsarel.mygirlfriend.BaseActivity
import com.jalsarel.mygirlfriend.R
import com.jalsarel.mygirlfriend.board.GameBoardMainActivity
import com.jalsarel.mygirlfriend.ext.loadPostStorage
import com.jalsarel.mygirlfriend.ext.loadUrl
import com.jalsarel.mygirlfriend.model.User
import com.jalsarel.mygirlfriend.model.WhatTodayInfo
import com.jalsarel.mygirlfriend.model.WorldCupItem
import com.jalsarel.mygirlfriend.popup.BattleDialog
import com.jalsarel.mygirlfriend.ranking.WorldcupItemRankingActivity
import com.jalsarel.mygirlfriend.util.FileUtil
import com.jalsarel.mygirlfriend.util.Log
import com.jalsarel.mygirlfriend.util.Util

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import pub.devrel.easypermissions.EasyPermissions

/**
 * Implements the contract's View side; setWorldCupItemList is the contract entry point that starts
 * a game, and all round state lives in the fields below and is changed on the main thread by
 * dialog, click and animation callbacks.
 */
class WorldCupGameActivity : BaseActivity(), WorldCupGameContract.View {

    private var finalWorldCupItem: WorldCupItem? = null
    /**
     * Number of matches in the current round, set to half the number of entrants when a round
     * begins (16 entrants give 8).
     */
    private var roundTotalSize: Int = 0
    /**
     * 1-based number of the match now on screen; it is reset to 1 at each round start and
     * incremented after each decided match.
     */
    private var roundSize: Int = 0
    /**
     * Set by the left exit animation's end callback; together with isAnimationRight it makes
     * nextGame run once per match, after both exits have finished.
     */
    private var isAnimationLeft: Boolean = false
    private var isAnimationRight: Boolean = false
    private var vsImageAnimation: Animation? = null
    private var leftImageAnimation: Animation? = null
    private var rightImageAnimation: Animation? = null
    /**
     * Bracket size chosen in the round dialog; randomSort takes this many items from the shuffled
     * pool.
     */
    private var gameNumber = GAME_TYPE_SIZE_128
    internal var worldcupTitle: String = ""
    internal var mFinalTitle = ""
    /**
     * Makes init open the round dialog only the first time an item list arrives.
     */
    private var isInit = true

    override lateinit var presenter: WorldCupGameContract.Presenter
    /**
     * Read on first use from the "INFO" extra; the cast throws if the extra is missing, so any
     * intent that starts this screen must carry it, as the replay button's intent does.
     */
    private val whatTodayInfo: WhatTodayInfo by lazy {
        return@lazy intent.getSerializableExtra("INFO") as WhatTodayInfo
    }

    // Define the listener
    private var leftGoneAnimationListener: Animation.AnimationListener? = null
    private var rightGoneAnimationListener: Animation.AnimationListener? = null
    private var rightGoneImageAnimation: Animation? = null
    private var leftGoneImageAnimation: Animation? = null

    /**
     * Image path of the final winner, set in endAnimation and sent as the KakaoTalk image.
     */
    private var finalUri = ""
    /**
     * Index in worldCupItems of the picture the user tapped: 0 for the left one (shown from index
     * 0) and 1 for the right one (index 1).
     */
    private var mImageWin = IMAGE_LEFT_WIN
    private var kakaoLink: KakaoLink? = null
    private var kakaoTalkLinkMessageBuilder: KakaoTalkLinkMessageBuilder? = null

    /**
     * Entrants still to play in the current round; the pair on screen is always at indices 0 and
     * 1.
     */
    private var worldCupItems = ArrayList<WorldCupItem>()
    /**
     * Before the game starts it holds the whole pool for shuffling; during play it collects the
     * current round's winners, in match order.
     */
    private var worldCupTempItemList = ArrayList<WorldCupItem>()
    /**
     * Full item list as received; it feeds the round dialog and the non-empty check in
     * endAnimation.
     */
    private var worldCupItemList = ArrayList<WorldCupItem>()

    /**
     * Created on first access, which only happens in addInterstitialView.
     */
    private val interstitialAd: InterstitialAd by lazy {
        InterstitialAd(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.worldcup_game_activity)

        // The presenter is started and stored before worldCupItemList is asked for, so presenter
        // is initialised before anything can call back into this view.
        WorldCupGamePresenter(this).apply {
            start()
            presenter = this
        }
        presenter.worldCupItemList(whatTodayInfo.whatTodayJsonPath ?: "")
        // The round dialog's OK button can only be handled after onCreate returns, so the
        // animations and click handlers set up here are always ready before the first pair is
        // shown.
        initAnimations()
        clickListener()
        addBannerView()
    }

    /**
     * Runs on every item list delivery: it sets the title and recreates the Kakao link each time,
     * but the round dialog only opens once because isInit is cleared.
     */
    private fun init() {
        findViewById<TextView>(R.id.titleTextView).text = Util.getInstance().getWhatTodayInfoName(whatTodayInfo)

        try {
            kakaoLink = KakaoLink.getKakaoLink(applicationContext)
            kakaoTalkLinkMessageBuilder = kakaoLink!!.createKakaoTalkLinkMessageBuilder()
        } catch (e: KakaoParameterException) {
            // A Kakao setup failure is only shown to the user; kakaoLink and the builder are left
            // as they were.
            alert(e.message!!)
        }

        if (isInit) {
            readWorldCupItems()
            isInit = false
        }
    }

    /**
     * Both copies are refilled from the same list: worldCupItemList keeps the full set for the
     * dialog, while worldCupTempItemList is the pool randomSort shuffles and then empties.
     */
    override fun setWorldCupItemList(list: ArrayList<WorldCupItem>) {
        worldCupItemList.clear()
        worldCupTempItemList.clear()
        worldCupItemList.addAll(list)
        worldCupTempItemList.addAll(list)
        init()
    }

    /**
     * Creates the AdMixer banner and adds per-network size options for the admob, cauly and
     * facebook adapters.
     */
    private fun addBannerView(){
        val adInfo = AdInfo("YOUR_ADMIXER_APP_KEY").apply {
            maxRetryCountInSlot = -1
        }
        findViewById<AdView>(R.id.adView).setAdInfo(adInfo, this)
        adInfo.setAdapterAdInfo("admob", "adSize", "SMART_BANNER")
        adInfo.setAdapterAdInfo("cauly", "bannerHeight", "Fixed_50")
        adInfo.setAdapterAdInfo("facebook", "adSize", "BANNER_HEIGHT_50")
    }

    private fun clickListener() {
        findViewById<Button>(R.id.ranking_button).setOnClickListener {
            Intent(applicationContext, WorldcupItemRankingActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("INFO", whatTodayInfo)
                putExtra("WORLDCUP_ID", finalWorldCupItem?.id)
                startActivity(this)
            }
        }

        findViewById<Button>(R.id.board_button).setOnClickListener {
            // finalWorldCupItem is only assigned in endAnimation, so the board name combines the
            // winner's id with the json path only once a game has finished.
            val boardName = "${finalWorldCupItem?.id}_${whatTodayInfo.whatTodayJsonPath}"
            Intent(applicationContext, GameBoardMainActivity::class.java).apply {
                putExtra("BOARD_NAME", boardName)
                startActivity(this)
            }
        }

        // Replays by closing this screen and starting a new one with the same "INFO" extra, so all
        // round state starts fresh.
        findViewById<Button>(R.id.again_button).setOnClickListener {
            finish()
            Intent(applicationContext, WorldCupGameActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("INFO", whatTodayInfo)
                startActivity(this)
            }
        }

        findViewById<Button>(R.id.image_save_button).setOnClickListener {
            fileSave()
        }

        findViewById<Button>(R.id.kakao_send_button).setOnClickListener { kakaoSendButtonClick() }
        findViewById<Button>(R.id.facebook_send_button).setOnClickListener { shareImage() }
        findViewById<ImageView>(R.id.leftImageView).setOnClickListener { view -> imageClick(view) }
        findViewById<ImageView>(R.id.rightImageView).setOnClickListener { view -> imageClick(view) }

    }

    /**
     * Both pictures are made unclickable at once so a second tap cannot start another match while
     * the exit animations run; the visible animations turn clicking back on when the next pair has
     * slid in. mImageWin is set after the animations start, but their end callbacks come on later
     * frames, so nextGame reads the new value.
     */
    fun imageClick(v: View) {
        // Both flags must be cleared before each match, otherwise the first exit animation to end
        // would see the previous match's flag and call nextGame early.
        isAnimationLeft = false
        isAnimationRight = false

        findViewById<ImageView>(R.id.leftImageView).isClickable = false
        findViewById<ImageView>(R.id.rightImageView).isClickable = false

        when (v.id) {
            R.id.leftImageView -> {
                imageViewGone(View.FOCUS_LEFT)
                mImageWin = IMAGE_LEFT_WIN
            }
            R.id.rightImageView -> {
                imageViewGone(View.FOCUS_RIGHT)
                mImageWin = IMAGE_RIGHT_WIN
            }
        }
    }

    /**
     * The four type strings are read here and handed to sendKakaoTalkLink when the user confirms.
     */
    fun kakaoSendButtonClick() {
        val textType = getString(R.string.use_text)
        val linkType = getString(R.string.use_weblink)
        val imageType = getString(R.string.use_image)
        val buttonType = getString(R.string.use_appbutton)
        val message = getString(R.string.kakaolink_send_message)
        Log.d(TAG, "message : " + message)
        Log.d(TAG, "finalImagePath : " + finalWorldCupItem?.imagePath)

        AlertDialog.Builder(this)
                .setTitle(R.string.send_message)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    sendKakaoTalkLink(textType, linkType, imageType, buttonType)
                    // The builder collects whatever is added to it, so a fresh one is made after
                    // each send to keep the next message from repeating this one's parts.
                    kakaoTalkLinkMessageBuilder = kakaoLink!!.createKakaoTalkLinkMessageBuilder()
                }
                .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
                .create().show()
    }

    /**
     * Sets the round flag picture for a bracket size: 2 shows the final flag and 4 to 128 their
     * own; any other value leaves the flag unchanged but still updates the title.
     */
    private fun imageBattle(imagePosition: Int) {
        when (imagePosition) {
            GAME_FINAL_TYPE -> findViewById<ImageView>(R.id.battleImageView).setImageResource(R.drawable.battle_flag_final)
            GAME_TYPE_SIZE_4 -> findViewById<ImageView>(R.id.battleImageView).setImageResource(R.drawable.battle_flag_4)
            GAME_TYPE_SIZE_8 -> findViewById<ImageView>(R.id.battleImageView).setImageResource(R.drawable.battle_flag_8)
            GAME_TYPE_SIZE_16 -> findViewById<ImageView>(R.id.battleImageView).setImageResource(R.drawable.battle_flag_16)
            GAME_TYPE_SIZE_32 -> findViewById<ImageView>(R.id.battleImageView).setImageResource(R.drawable.battle_flag_32)
            GAME_TYPE_SIZE_64 -> findViewById<ImageView>(R.id.battleImageView).setImageResource(R.drawable.battle_flag_64)
            GAME_TYPE_SIZE_128 -> findViewById<ImageView>(R.id.battleImageView).setImageResource(R.drawable.battle_flag_128)
        }

        // The final round (2 entrants) gets the final label; any other size gets the number
        // followed by the round label, e.g. 16 gives "16" plus the round text.
        mFinalTitle = if (imagePosition == GAME_FINAL_TYPE) {
            resources.getString(R.string.worldcup_game_fianl)
        } else {
            imagePosition.toString() + resources.getString(R.string.worldcup_game_round)
        }

        setTitleBarMessage()
    }

    private fun setTitleBarMessage() {
        val res = resources
        val format = res.getString(R.string.worldcup_game_titlebar_label)
        // The format receives, in order, worldcupTitle, the round label, the current match number
        // and the round's match count, e.g. match 3 of 8.
        val message = String.format(format, worldcupTitle, mFinalTitle, roundSize, roundTotalSize)
        findViewById<TextView>(R.id.titlebar_message_textview).text = message
    }

    private fun readWorldCupItems() {
        showRoundDialog()
    }

    /**
     * Shuffles the pool, copies its first gameNumber items into worldCupItems and empties the pool
     * so it can collect winners. The pool must hold at least gameNumber items, or the indexing
     * throws.
     */
    private fun randomSort() {
        worldCupTempItemList.shuffle()
        for (i in 0 until gameNumber) {
            worldCupItems.add(worldCupTempItemList[i])
        }
        worldCupTempItemList.clear()
    }

    /**
     * Sets up the listeners for both kinds of animation: exit listeners advance the game, and
     * entry listeners block taps while the pair slides in.
     */
    private fun initAnimations() {
        leftGoneAnimationListener = object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {}

            // The match advances only once both gone animations have ended. Each listener marks
            // its side done and calls nextGame only if the other side already finished. The
            // winner is the picture the user tapped (mImageWin).
            override fun onAnimationEnd(animation: Animation) {
                if (isAnimationRight) {
                    nextGame(mImageWin)
                }
                isAnimationLeft = true
            }

            override fun onAnimationStart(animation: Animation) {}
        }
        rightGoneAnimationListener = object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                if (isAnimationLeft) {
                    nextGame(mImageWin)
                }
                isAnimationRight = true
            }

            override fun onAnimationStart(animation: Animation) {}
        }

        // Clicking is turned off when the entry animation starts and back on when it ends, so a
        // picture can only be chosen once it is fully shown.
        val leftVisibleAnimationListener = object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                findViewById<ImageView>(R.id.leftImageView).isClickable = true
            }

            override fun onAnimationStart(animation: Animation) {
                findViewById<ImageView>(R.id.leftImageView).isClickable = false
            }
        }

        val rightVisibleAnimationListener = object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                findViewById<ImageView>(R.id.rightImageView).isClickable = true
            }

            override fun onAnimationStart(animation: Animation) {
                findViewById<ImageView>(R.id.rightImageView).isClickable = false
            }
        }

        // These two entry animations are reused for every match and started by imageVisible; the
        // right picture uses left_visible and the left picture uses right_visible.
        rightImageAnimation = AnimationUtils.loadAnimation(applicationContext, R.anim.left_visible)
        rightImageAnimation!!.setAnimationListener(rightVisibleAnimationListener)

        leftImageAnimation = AnimationUtils.loadAnimation(applicationContext, R.anim.right_visible)
        leftImageAnimation!!.setAnimationListener(leftVisibleAnimationListener)
    }

    /**
     * Shows the pair at indices 0 and 1 and their name buttons, then plays the entry animations;
     * worldCupItems must hold at least two items here.
     */
    private fun animationInit() {
        Log.d(TAG, "animationInit()")

        // A path containing "http" is loaded as a URL; anything else goes through loadPostStorage.
        if (worldCupItems[0].starImagePath.contains("http")) {
            findViewById<ImageView>(R.id.leftImageView).loadUrl(worldCupItems[0].starImagePath)
        } else {
            findViewById<ImageView>(R.id.leftImageView).loadPostStorage(worldCupItems[0].starImagePath)
        }

        if (worldCupItems[1].starImagePath.contains("http")) {
            findViewById<ImageView>(R.id.rightImageView).loadUrl(worldCupItems[1].starImagePath)
        } else {
            findViewById<ImageView>(R.id.rightImageView).loadPostStorage(worldCupItems[1].starImagePath)
        }

        findViewById<Button>(R.id.text_left).text = worldCupItems[0].name + Util.getInstance().getWorldcupItem(worldCupItems[0].content)
        findViewById<Button>(R.id.text_right).text = worldCupItems[1].name + Util.getInstance().getWorldcupItem(worldCupItems[1].content)

        imageVisible()
    }

    /**
     * Returns early when checkShareImagePermission reports false; after the user grants the
     * permission, onRequestPermissionsResult calls this again.
     */
    private fun shareImage() {
        if (!checkShareImagePermission()) {
            return
        }
        val imageUri = getLocalBitmapUri(findViewById(R.id.final_game_imageview))
        if (imageUri != null) {
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
            // Nothing is sent when the final picture cannot be written out, because
            // getLocalBitmapUri then returns null.
            shareIntent.type = "image/*"
            startActivity(Intent.createChooser(shareIntent, "Share Image"))
        }
    }

    /**
     * Only a BitmapDrawable can be shared; any other drawable type gives null. The bitmap is
     * written as a PNG to the public Downloads folder under a timestamped name and exposed through
     * the FileProvider authority packageName + ".provider". An IOException is printed and also
     * yields null.
     */
    fun getLocalBitmapUri(imageView: ImageView): Uri? {
        val drawable = imageView.drawable
        var bmp: Bitmap? = null
        if (drawable is BitmapDrawable) {
            bmp = drawable.bitmap
        } else {
            return null
        }

        var bmpUri: Uri? = null
        try {
            val file = File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    "share_image_" + System.currentTimeMillis() + ".png")
            file.parentFile.mkdirs()
            val out = FileOutputStream(file)
            // PNG is lossless, so Android ignores the quality value of 90 for this format.
            bmp!!.compress(Bitmap.CompressFormat.PNG, 90, out)
            out.close()
            bmpUri = FileProvider.getUriForFile(this, applicationContext.packageName + ".provider", file)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return bmpUri
    }

    /**
     * Called by whichever exit listener ends second. For 4 entrants [A, B, C, D], a left tap moves
     * A to the winners and leaves [C, D] at match 2; a right tap then adds D, the round empties,
     * and [A, D] becomes the final with roundSize 1 and roundTotalSize 1.
     */
    fun nextGame(imageWin: Int) {
        // Returns early if no entrants are left, so a late call cannot index an empty list.
        if (worldCupItems.size == 0) {
            return
        }

        findViewById<ImageView>(R.id.rightImageView).setImageResource(R.drawable.bg_white)
        findViewById<ImageView>(R.id.leftImageView).setImageResource(R.drawable.bg_white)

        // imageWin is 0 or 1, so it picks the left or right entrant of the pair on screen.
        worldCupTempItemList.add(worldCupItems[imageWin])
        scoreSend(worldCupItems[imageWin])

        // Index 1 is removed before index 0; removing 0 first would shift the loser to index 0 and
        // leave it in the list.
        worldCupItems.removeAt(1)
        worldCupItems.removeAt(0)

        roundSize++

        if (worldCupItems.size == 0) {
            worldCupItems.clear()
            worldCupItems = ArrayList(worldCupTempItemList)
            worldCupTempItemList.clear()
            winTextChange()
        }

        // A single entrant left after a round change is the champion; the end screen is shown and
        // no new pair is loaded.
        if (worldCupItems.size == 1) {
            endAnimation()
            return
        }

        animationInit()
        setTitleBarMessage()
    }

    /**
     * Each decided match credits the player and adds one to the winning item's score under
     * worldcup/<json path>/<item id>.
     */
    private fun scoreSend(worldCupItem: WorldCupItem) {
        val userReference = mDatabase.child("users").child(uid)
        creditPlayer(userReference)
        val itemReference = mDatabase.child("worldcup").child(whatTodayInfo.whatTodayJsonPath ?: "").child(worldCupItem.id)
        addItemScore(itemReference)
    }

    /**
     * Adds one to the user's hart and levelScore in a Firebase transaction. When the node has no
     * value, the data is returned unchanged and nothing is written.
     */
    private fun creditPlayer(postRef: DatabaseReference) {
        postRef.runTransaction(object : Transaction.Handler {
            override fun doTransaction(mutableData: MutableData): Transaction.Result {
                val p = mutableData.getValue(User::class.java) ?: return Transaction.success(mutableData)
                p.hart = p.hart + 1
                p.levelScore = p.levelScore + 1

                // Set value and report transaction success
                mutableData.value = p
                return Transaction.success(mutableData)
            }

            override fun onComplete(databaseError: DatabaseError?, b: Boolean,
                                    dataSnapshot: DataSnapshot?) {
                // Transaction completed
                Log.d(TAG, "postTransaction:onComplete:" + databaseError)
            }
        })
    }

    /**
     * Adds one to the item's score in a Firebase transaction, leaving the node unchanged when it
     * holds no value; a failure is only logged in onComplete.
     */
    private fun addItemScore(postRef: DatabaseReference) {
        Log.d(TAG, "addItemScore")
        postRef.runTransaction(object : Transaction.Handler {
            override fun doTransaction(mutableData: MutableData): Transaction.Result {
                val p = mutableData.getValue(WorldCupItem::class.java) ?: return Transaction.success(mutableData)

                p.score = p.score + 1

                // Set value and report transaction success
                mutableData.value = p
                return Transaction.success(mutableData)
            }

            override fun onComplete(databaseError: DatabaseError?, b: Boolean,
                                    dataSnapshot: DataSnapshot?) {
                // Transaction completed
                Log.d(TAG, "addItemScore:onComplete:" + databaseError)
            }
        })
    }

    /**
     * Switches from the match view to the end screen for the single remaining entrant in
     * worldCupItems[0], which also becomes finalWorldCupItem for the ranking, board and KakaoTalk
     * buttons.
     */
    private fun endAnimation() {
        findViewById<ImageView>(R.id.rightImageView).visibility = View.GONE
        findViewById<ImageView>(R.id.leftImageView).visibility = View.GONE
        findViewById<LinearLayout>(R.id.end_layout).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.final_game_imageview).visibility = View.VISIBLE
        // finalUri is only taken from the winner when the full item list is non-empty; otherwise
        // the final picture is not loaded.
        if (!worldCupItemList.isEmpty()) {
            finalUri = worldCupItems[0].starImagePath
            if (finalUri.contains("http")) {
                findViewById<ImageView>(R.id.final_game_imageview).loadUrl(finalUri)
            } else {
                findViewById<ImageView>(R.id.final_game_imageview).loadPostStorage(finalUri)
            }
        }

        findViewById<TextView>(R.id.end_text).text = worldCupItems[0].name
        finalWorldCupItem = worldCupItems[0]
        findViewById<ImageView>(R.id.final_game_imageview).startAnimation(AnimationUtils.loadAnimation(applicationContext, R.anim.push_left_in))
        findViewById<ImageView>(R.id.battleImageView).visibility = View.GONE
        findViewById<LinearLayout>(R.id.name_layout).visibility = View.GONE

        // The player gets one more credit for finishing, on top of the one given for the final
        // match in nextGame.
        val userReference = mDatabase.child("users").child(uid)
        creditPlayer(userReference)
    }

    /**
     * Requests an interstitial and shows it as soon as it has loaded; a load failure is ignored,
     * so nothing is shown.
     */
    fun addInterstitialView() {
        interstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        interstitialAd.adListener = object : AdListener() {
            override fun onAdLoaded() {
                interstitialAd.show()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
            }

            override fun onAdOpened() {}

            override fun onAdLeftApplication() {}

            override fun onAdClosed() {}
        }

        val adRequest = AdRequest.Builder().build()

        interstitialAd.loadAd(adRequest)
    }

    /**
     * Called at the start of each new round with the winners as entrants: the match counter
     * restarts at 1 and the round has cnt / 2 matches. With one entrant left there is no further
     * round, so the flag is not changed (roundTotalSize becomes 0).
     */
    private fun winTextChange() {
        val cnt = worldCupItems.size

        Log.d(TAG, "mWorldcupTempItems.size() : " + worldCupItems.size)

        roundSize = 1
        roundTotalSize = cnt / 2
        if (cnt != 1) {
            imageBattle(cnt)
        }
    }

    /**
     * Entry animations run only when the pictures are hidden, which imageViewGone does after every
     * tap, so each new pair slides in once and a visible pair is not animated again.
     */
    private fun imageVisible() {
        if (findViewById<ImageView>(R.id.leftImageView).visibility != View.VISIBLE) {
            findViewById<ImageView>(R.id.leftImageView).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.rightImageView).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.vs_image).visibility = View.VISIBLE
            findViewById<Button>(R.id.text_left).visibility = View.VISIBLE
            findViewById<Button>(R.id.text_right).visibility = View.VISIBLE

            vsImageAnimation = AnimationUtils.loadAnimation(applicationContext, R.anim.fade)
            findViewById<ImageView>(R.id.rightImageView).startAnimation(rightImageAnimation)
            findViewById<ImageView>(R.id.leftImageView).startAnimation(leftImageAnimation)
            findViewById<ImageView>(R.id.vs_image).startAnimation(vsImageAnimation)
            // The name buttons reuse the pictures' entry animations, so they move in step with
            // their pictures.
            findViewById<Button>(R.id.text_right).startAnimation(rightImageAnimation)
            findViewById<Button>(R.id.text_left).startAnimation(leftImageAnimation)
        }
    }

    /**
     * Hides the pictures and the vs image, then picks one pair of exit animations for a right tap
     * and another for a left tap; focusRight holds View.FOCUS_LEFT or View.FOCUS_RIGHT.
     */
    private fun imageViewGone(focusRight: Int) {
        findViewById<ImageView>(R.id.rightImageView).visibility = View.GONE
        findViewById<ImageView>(R.id.leftImageView).visibility = View.GONE
        findViewById<ImageView>(R.id.vs_image).visibility = View.GONE

        if (focusRight == View.FOCUS_RIGHT) {
            rightGoneImageAnimation = AnimationUtils.loadAnimation(applicationContext, R.anim.left_gone_center)
            leftGoneImageAnimation = AnimationUtils.loadAnimation(applicationContext, R.anim.left_gone)
        } else {
            rightGoneImageAnimation = AnimationUtils.loadAnimation(applicationContext, R.anim.right_gone)
            leftGoneImageAnimation = AnimationUtils.loadAnimation(applicationContext, R.anim.right_gone_center)
        }
        imageGoneSetting()
    }

    /**
     * Attaches the exit listeners before starting the animations, so both end callbacks fire and
     * nextGame is reached.
     */
    private fun imageGoneSetting() {
        if (leftGoneImageAnimation != null) {
            leftGoneImageAnimation!!.setAnimationListener(leftGoneAnimationListener)
        }
        if (rightGoneImageAnimation != null) {
            rightGoneImageAnimation!!.setAnimationListener(rightGoneAnimationListener)
        }
        findViewById<ImageView>(R.id.rightImageView).startAnimation(rightGoneImageAnimation)
        findViewById<ImageView>(R.id.leftImageView).startAnimation(leftGoneImageAnimation)
    }

    /**
     * Cancelling closes the screen; confirming sets up the chosen bracket. In the OK handler the
     * round counters and flag are set before randomSort fills worldCupItems, and animationInit
     * needs that list, so it comes last.
     */
    private fun showRoundDialog() {
        BattleDialog.Builder(this, worldCupItemList)
                .setCancelable(true)
                .setOnOkClickListener { _, which ->
                    gameNumber = which

                    // With 32 chosen the first round has 16 matches, starting at match 1.
                    roundTotalSize = gameNumber / 2
                    roundSize = 1

                    findViewById<ImageView>(R.id.battleImageView).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.gameRootLayout).visibility = View.VISIBLE

                    imageBattle(gameNumber)
                    randomSort()
                    animationInit()
                }
                .setOnCancelClickListener { _, _ ->
                    framentPopBackStack()
                    finish()
                }.show()
    }

    /**
     * Pops the platform fragment back stack before the screen finishes.
     */
    private fun framentPopBackStack() {
        fragmentManager.popBackStack()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.d(TAG, "onRequestPermissionsResult : " + requestCode)
        // When the first permission is granted, RC_STORAGE_PERMS retries the save and
        // RC_SHARE_IMAGE_PERMS retries the share. Every other result is passed to EasyPermissions.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == RC_STORAGE_PERMS) {
                fileSave()
                return
            } else if (requestCode == RC_SHARE_IMAGE_PERMS) {
                shareImage()
                return
            }
        }
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Returns early when checkPermission reports false; after the user grants it,
     * onRequestPermissionsResult calls this again.
     */
    private fun fileSave() {
        if (!checkPermission()) {
            return
        }

        // The save runs 500 ms later on the main thread and reads the final picture's drawable at
        // that moment, not at the time of the click.
        Handler().postDelayed({
            FileUtil.getInstance().fileSave(findViewById<ImageView>(R.id.final_game_imageview).drawable)
        }, 500)

    }

    /**
     * Builds one KakaoTalk message with the title text, the winner's image from finalUri sized to
     * the shown drawable, and an app button, then sends it. A KakaoParameterException at any step
     * stops the send and is shown in an alert.
     */
    private fun sendKakaoTalkLink(textType: String, linkType: String, imageType: String, buttonType: String) {
        val title = getTitle(resources.getString(R.string.app_name),
                getString(R.string.app_name),
                finalWorldCupItem?.name ?: "")
        try {
            kakaoTalkLinkMessageBuilder!!.addText(title)

            kakaoTalkLinkMessageBuilder!!.addImage(finalUri,
                    findViewById<ImageView>(R.id.final_game_imageview).drawable.intrinsicWidth,
                    findViewById<ImageView>(R.id.final_game_imageview).drawable.intrinsicHeight)

            kakaoTalkLinkMessageBuilder!!.addAppButton(getString(R.string.kakaolink_appbutton))

            kakaoLink!!.sendMessage(kakaoTalkLinkMessageBuilder!!.build(), this)
        } catch (e: KakaoParameterException) {
            alert(e.message!!)
        }

    }

    /**
     * The app name fills both the first and the fourth placeholder of the result title format.
     */
    fun getTitle(appName: String, name: String, worldcupName: String): String {
        return getString(R.string.result_title, appName, name, worldcupName, appName)
    }

    private fun alert(message: String) {
        AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show()
    }

    override fun onResume() {
        super.onResume()
        findViewById<AdView>(R.id.adView).onResume()
    }

    override fun onPause() {
        findViewById<AdView>(R.id.adView).onPause()
        super.onPause()
    }

    /**
     * The banner is destroyed before super.onDestroy, and the presenter's disposables are cleared
     * after it.
     */
    override fun onDestroy() {
        findViewById<AdView>(R.id.adView).destroy()
        super.onDestroy()
        presenter.clearDisposable()
    }

    companion object {
        private val TAG = WorldCupGameActivity::class.java.simpleName

        /**
         * Index of the left entrant of the pair in worldCupItems; 1 is the right one.
         */
        const val IMAGE_LEFT_WIN = 0
        const val IMAGE_RIGHT_WIN = 1
        /**
         * A round with two entrants is the final; imageBattle and showRoundDialog use this value
         * as a bracket size.
         */
        const val GAME_FINAL_TYPE = 2
        const val GAME_TYPE_SIZE_4 = 4
        const val GAME_TYPE_SIZE_8 = 8
        const val GAME_TYPE_SIZE_16 = 16
        const val GAME_TYPE_SIZE_32 = 32
        const val GAME_TYPE_SIZE_64 = 64
        const val GAME_TYPE_SIZE_128 = 128
        const val GAME_TYPE_SIZE_2 = 2
        const val GAME_END_TYPE = 1
    }



}
