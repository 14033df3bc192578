/*
 * Robolectric tests for a bracket game over the items stored under worldcup/cup. setUp signs in
 * anonymously with a zero-heart user, uploads one 8x8 PNG per item, writes five items with score 0
 * and idles. start opens the game with a WhatTodayInfo for cup, and a BattleDialog offers bracket
 * sizes. play picks the only size, taps through two semifinals and the final, and checks the round
 * labels, the user's hearts and level score, and each winner's score. The first test then works
 * every end-screen button; the second cancels the dialog.
 */
package com.jalsarel.mygirlfriend.ui.game

import android.Manifest.permission.CALL_PHONE
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage
import com.jalsarel.mygirlfriend.R
import com.jalsarel.mygirlfriend.read
import com.jalsarel.mygirlfriend.newPicasso
import com.jalsarel.mygirlfriend.waitFor
import com.jalsarel.mygirlfriend.model.User
import com.jalsarel.mygirlfriend.model.WhatTodayInfo
import com.jalsarel.mygirlfriend.popup.BattleDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WorldCupGameActivityTest {
    /**
     * With five items the size list offers only 4강, so one item sits out each game.
     */
    private val ids = listOf("a", "b", "c", "d", "e")
    private val db = FirebaseDatabase.getInstance().reference
    private lateinit var uid: String

    @Before
    fun setUp() {
        newPicasso()
        System.setProperty("stubs.storage.dir", File(System.getProperty("java.io.tmpdir"), "game-test-storage").path)
        // as on a device, the public folders lie in the external storage the FileProvider serves
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        FirebaseDatabase.getInstance().reset()
        FirebaseAuth.getInstance().signInAnonymously()
        uid = FirebaseAuth.getInstance().currentUser!!.uid
        // The user starts at 0 hearts and 0 level score, and play counts up from there.
        db.child("users").child(uid).setValue(User("me", "", 0, 0, true))
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        ids.forEach { id ->
            FirebaseStorage.getInstance().reference.child("worldcup/cup/$id.png").putBytes(png)
            db.child("worldcup").child("cup").child(id).setValue(mapOf("id" to id, "name" to "n$id", "content" to "",
                    "starImagePath" to "worldcup/cup/$id.png", "imagePath" to "", "score" to 0))
        }
        idle()
    }

    private fun idle() = shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun start(): WorldCupGameActivity {
        val info = WhatTodayInfo().apply { name = "동물"; whatTodayJsonPath = "cup" }
        val intent = Intent(RuntimeEnvironment.getApplication(), WorldCupGameActivity::class.java).putExtra("INFO", info)
        return Robolectric.buildActivity(WorldCupGameActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun WorldCupGameActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Taps the given side and returns the tapped item's id. */
    private fun WorldCupGameActivity.tap(side: Int): String {
        // Names are n plus the id, so the id is read from the shown label before the tap replaces
        // it.
        val id = text(if (side == R.id.leftImageView) R.id.text_left else R.id.text_right).removePrefix("n")
        findViewById<View>(side).performClick()
        idle()
        return id
    }

    /** Plays a 4 bracket (5 items: only 4 is offered), checking each match, and returns the champion. */
    private fun WorldCupGameActivity.play(): String {
        val dialog = ShadowDialog.getLatestDialog() as BattleDialog
        val sizes = dialog.findViewById<LinearLayout>(R.id.size_layout)
        // Five items give exactly one size button.
        assertEquals(listOf("4강"), (0 until sizes.childCount).map { (sizes.getChildAt(it) as Button).text.toString() })
        sizes.getChildAt(0).performClick()
        idle()
        assertEquals("동물", text(R.id.titleTextView))
        assertTrue(text(R.id.titlebar_message_textview).endsWith("4강 (1/2)"))
        val first = tap(R.id.rightImageView)
        // One win gives the user one heart.
        assertEquals(1L, read("users/$uid/hart"))
        assertTrue(text(R.id.titlebar_message_textview).endsWith("4강 (2/2)"))
        val second = tap(R.id.leftImageView)
        assertTrue(text(R.id.titlebar_message_textview).endsWith("결승 (1/1)"))
        // The final pairs the two semifinal winners, in either order.
        assertEquals(setOf("n$first", "n$second"), setOf(text(R.id.text_left), text(R.id.text_right)))
        val champion = tap(R.id.rightImageView)
        assertEquals(View.VISIBLE, findViewById<View>(R.id.end_layout).visibility)
        assertEquals("n$champion", text(R.id.end_text))
        // three wins and the end screen
        assertEquals(4L, read("users/$uid/hart"))
        assertEquals(4L, read("users/$uid/levelScore"))
        // Each win adds 1 to the winner's score: the champion won twice, the other semifinal
        // winner once, and the two losers and the item left out stay at 0.
        ids.forEach { assertEquals(if (it == champion) 2L else if (it == first || it == second) 1L else 0L, read("worldcup/cup/$it/score")) }
        waitFor { findViewById<ImageView>(R.id.final_game_imageview).drawable != null }
        return champion
    }

    @Test
    fun gameToChampionAndEndButtons() {
        val activity = start()
        val champion = activity.play()
        val shadow = shadowOf(activity)

        activity.findViewById<View>(R.id.ranking_button).performClick()
        shadow.nextStartedActivity.let {
            assertEquals("com.jalsarel.mygirlfriend.ranking.WorldcupItemRankingActivity", it.component!!.className)
            assertEquals(champion, it.getStringExtra("WORLDCUP_ID"))
        }
        activity.findViewById<View>(R.id.board_button).performClick()
        // The board name is the champion id joined to the cup path, for example b_cup.
        assertEquals("${champion}_cup", shadow.nextStartedActivity.getStringExtra("BOARD_NAME"))

        // share asks for storage first and shares once it is granted
        activity.findViewById<View>(R.id.facebook_send_button).performClick()
        // Sharing first starts a permission request and shares only after the result arrives.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.nextStartedActivity.action)
        val request = shadow.lastRequestedPermission
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE)
        // The result is delivered by hand with the request's own code and permissions.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertShared(shadow.nextStartedActivity)
        // The last request asked for storage only, not CALL_PHONE.
        assertFalse(shadow.lastRequestedPermission.requestedPermissions.contains(CALL_PHONE))

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE)
        activity.findViewById<View>(R.id.image_save_button).performClick()
        idle()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("이미지를 저장했습니다"))

        // The kakao button shows an AlertDialog; its positive button sends text that names the
        // champion.
        activity.findViewById<View>(R.id.kakao_send_button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(shadow.nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT)!!.contains("n$champion"))

        // Play again finishes this screen and starts a new one with the same cup path.
        activity.findViewById<View>(R.id.again_button).performClick()
        assertTrue(activity.isFinishing)
        assertEquals("cup", (shadow.nextStartedActivity.getSerializableExtra("INFO") as WhatTodayInfo).whatTodayJsonPath)
    }

    private fun assertShared(chooser: Intent) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The shared image is a content Uri, so the FileProvider authority is checked rather than
        // a file path.
        assertEquals("com.jalsarel.myanimals.provider", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)
    }

    @Test
    fun cancelledBracketDialogClosesTheScreen() {
        val activity = start()
        // Cancelling the size choice ends the game screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cancel_button).performClick()
        assertTrue(activity.isFinishing)
    }
}
