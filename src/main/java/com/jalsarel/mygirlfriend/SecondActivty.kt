/*
 * Shows a result screen for the WhatTodayGameInfo item passed in the launching intent, loading its
 * image with Picasso and putting a title plus the item name in the text view. Views are looked up
 * in init before the intent is read, and buttons are wired only when an intent is present. The
 * world cup button opens a single-choice dialog whose selection is stored in checkedItemIndex,
 * which the positive-button listener reads to pick a round size from worldcupIndexs. The banner ad
 * view is resumed, paused and destroyed along with the activity.
 */
package com.jalsarel.mygirlfriend

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.admixer.ads.AdInfo
import com.admixer.ads.AdView
import com.kakao.KakaoLink
import com.kakao.KakaoParameterException
import com.kakao.KakaoTalkLinkMessageBuilder
import com.squareup.picasso.Picasso
import com.jalsarel.mygirlfriend.board.GameBoardMainActivity
import com.jalsarel.mygirlfriend.model.WhatTodayInfo
import com.jalsarel.mygirlfriend.ui.game.WorldCupGameActivity
import com.jalsarel.mygirlfriend.util.Log
import com.jalsarel.mygirlfriend.util.WhatTodayGameInfo

import java.util.ArrayList


class SecondActivty : AppCompatActivity() {
    internal var whatTodayGameInfoArrayList: ArrayList<WhatTodayGameInfo>? = null
    internal var index: Int = 0
    private var kakaoLink: KakaoLink? = null
    private var kakaoTalkLinkMessageBuilder: KakaoTalkLinkMessageBuilder? = null
    internal lateinit var kakaotalkButton: Button
    internal lateinit var commentButton: Button
    private var list: Array<String>? = null
    private var mCheckedItem: String? = null
    private var mToast: Toast? = null
    private val imageSrc = "https://files.example/host/"
    private val weblink = "http://www.kakao.com/services/8"
    internal lateinit var resultImageView: ImageView
    internal lateinit var resultTextView: TextView

    private var resultString: String? = null

    private val mTheme = -1
    /**
     * Shared between the dialog's choice listener, which writes it, and ButtonClickedListener,
     * which reads it; it starts at 2 and is reset to 2 on each dialog opening.
     */
    private var checkedItemIndex = 2

    internal lateinit var returnButton: Button
    internal lateinit var worldcupButton: Button

    internal lateinit var whatTodayGameInfo: WhatTodayGameInfo

    /**
     * The dialog's list position indexes this array directly, so the worldcup_round entries must
     * match these entries in order and count; index 2 gives 16.
     */
    internal var worldcupIndexs = intArrayOf(4, 8, 16, 32, 64)

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_second)
        try {
            // 카카오톡 링크 객체
            kakaoLink = KakaoLink.getKakaoLink(applicationContext)
            // If getKakaoLink throws, the exception is only printed and both Kakao fields stay
            // null.
            kakaoTalkLinkMessageBuilder = kakaoLink!!.createKakaoTalkLinkMessageBuilder()
        } catch (e: KakaoParameterException) {
            e.printStackTrace()
        }

        // Must run before the intent block, since resultImageView and resultTextView are lateinit
        // and would throw if used unassigned.
        init()

        addBannerView()

        var intent = getIntent()
        if (intent != null) {
            // Stored in a lateinit field because the comment button's click handler reads it
            // later.
            whatTodayGameInfo = intent.getSerializableExtra("item") as WhatTodayGameInfo

            // Appending the update version changes the URL whenever the version changes, for
            // example "a.png" with version 3 becomes "a.png?update=3", so Picasso, which caches by
            // URL, fetches the new image instead of reusing the old one.
            var imagePath = whatTodayGameInfo.getImagePath() + "?update=" + whatTodayGameInfo.getUpdateVersion()
            Picasso.with(getApplicationContext()).load(imagePath).into(resultImageView)

            var title = resources.getString(R.string.First_Title)
            resultTextView.setText(title + " " + whatTodayGameInfo.getName())
            buttonListener()



        } else {
            Log.d("WWT", "getIntent null")
        }

    }

    private fun init() {
        resultImageView = findViewById(R.id.secondView)
        resultTextView = findViewById(R.id.second_textView)
    }

    private fun addBannerView() {
        val adInfo = AdInfo("20029914")
        adInfo.setMaxRetryCountInSlot(-1)
        val adView = findViewById<AdView>(R.id.adView)
        adView.setAdInfo(adInfo, this)
        adInfo.setAdapterAdInfo("admob", "adSize",
                "SMART_BANNER")
        adInfo.setAdapterAdInfo("cauly", "bannerHeight",
                "Fixed_50")
        adInfo.setAdapterAdInfo("facebook", "adSize",
                "BANNER_HEIGHT_50")
    }


    fun buttonListener() {

        worldcupButton = findViewById(R.id.worldcupButton)


        worldcupButton.setOnClickListener { showSingleChoiceListAlertDialog() }

        kakaotalkButton = findViewById(R.id.kakaotalkButton)

        returnButton = findViewById(R.id.returnButton)
        returnButton.setOnClickListener {
            finish()
        }
        commentButton = findViewById(com.jalsarel.myanimals.R.id.commentButton)
        commentButton.setOnClickListener {
            // The board name is the item id followed by a fixed suffix, for example id 7 gives
            // "7_today_in_animal".
            var boardName = whatTodayGameInfo.getId().toString() + "_today_in_animal"
            val intent = Intent(getApplicationContext(), GameBoardMainActivity::class.java)
            intent.putExtra("BOARD_NAME", boardName)
            startActivity(intent)
        }
    }

    // Starts the world cup game with the currently selected round
    inner private class ButtonClickedListener internal constructor(private val mShowWhenClicked: Int) : DialogInterface.OnClickListener {

        /**
         * The round size is read from checkedItemIndex at the moment of the click, not from the
         * constructor value, so the last radio choice counts; choosing index 3 sends GAME_NUMBER
         * 32.
         */
        override fun onClick(dialog: DialogInterface, which: Int) {
            var info = WhatTodayInfo()
            info.setWhatTodayJsonPath("today_in_animal")
            val intent = Intent(applicationContext, WorldCupGameActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("INFO", info)
            intent.putExtra("GAME_NUMBER", worldcupIndexs[checkedItemIndex])
            startActivity(intent)
        }
    }

    private fun createAlertDialogBuilder(): AlertDialog.Builder {
        return AlertDialog.Builder(this)
    }


    private fun showSingleChoiceListAlertDialog() {


        list = resources.getStringArray(R.array.worldcup_round)

        // Resetting here makes every dialog open with the third item checked, and a choice left by
        // a cancelled dialog is not carried into the next one.
        checkedItemIndex = 2
        mCheckedItem = list!![checkedItemIndex]

        createAlertDialogBuilder().setTitle("이상형 월드컵 시작")
                .setSingleChoiceItems(list, checkedItemIndex, DialogInterface.OnClickListener { di, i ->
                    mCheckedItem = list!![i]
                    checkedItemIndex = i
                })
                .setNegativeButton("취소", null)
                .setPositiveButton("실행", ButtonClickedListener(checkedItemIndex)).show()
    }

    private fun showToast(toastText: CharSequence) {
        // Cancelling the previous toast makes rapid calls replace the shown message instead of
        // queueing behind it.
        if (mToast != null) {
            mToast!!.cancel()
        }
        mToast = Toast.makeText(this, toastText, Toast.LENGTH_SHORT)
        mToast!!.show()
    }

    private fun alert(message: String) {
        AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.app_name).setMessage(message).setPositiveButton(android.R.string.ok, null).create().show()
    }


    override
    fun onResume() {
        super.onResume()
        // The ad view is resumed after the activity resumes, and is paused and destroyed before
        // the matching super calls below.
        findViewById<AdView>(R.id.adView).onResume()
    }


    override
    fun onPause() {
        findViewById<AdView>(R.id.adView).onPause()
        super.onPause()
    }


    override
    fun onDestroy() {
        findViewById<AdView>(R.id.adView).destroy()
        super.onDestroy()
    }


    companion object {

        private val NATIVE_THEME = Int.MIN_VALUE
    }
}
