/*
 * Robolectric tests for the ranking screen of the today_in_animal cup and the profile screen it
 * opens. setUp installs a test Picasso, points the storage stubs at a temp folder, resets the
 * database, uploads an 8x8 PNG for b only, writes three items scored 3, 12 and 7, then idles so
 * the writes settle. openTopProfile builds the ranking, lets the caller check the list, taps the
 * top card's picture and returns the intent sent. The second test uses that intent to build
 * ShowProfileActivity.
 */
package com.jalsarel.mygirlfriend.ranking

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.WallpaperManager
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage
import com.jalsarel.mygirlfriend.R
import com.jalsarel.mygirlfriend.activity.ShowProfileActivity
import com.jalsarel.mygirlfriend.model.WorldCupItem
import com.jalsarel.mygirlfriend.newPicasso
import com.jalsarel.mygirlfriend.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WorldcupItemRankingActivityTest {
    @Before
    fun setUp() {
        newPicasso()
        // The stubs.storage.dir property is set before the upload below, so the PNG is stored
        // under a temp subfolder.
        System.setProperty("stubs.storage.dir", File(System.getProperty("java.io.tmpdir"), "ranking-test-storage").path)
        FirebaseDatabase.getInstance().reset()
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        // Only b gets a picture; b has the top score, so its image is the one the profile loads.
        FirebaseStorage.getInstance().reference.child("worldcup/rank/b.png").putBytes(png)
        // Removing the cup after the reset leaves only the three items written next.
        FirebaseDatabase.getInstance().reference.child("worldcup/today_in_animal").removeValue()
        // Only b has content, so only its name is shown with (고양이) after it.
        listOf("a" to 3, "b" to 12, "c" to 7).forEach { (id, score) ->
            FirebaseDatabase.getInstance().reference.child("worldcup/today_in_animal/$id").setValue(mapOf("id" to id, "name" to "n$id",
                    "content" to if (id == "b") "고양이" else "", "starImagePath" to "worldcup/rank/$id.png", "imagePath" to "", "score" to score))
        }
        idle()
    }

    /**
     * One second of main-looper time lets queued database and image callbacks run.
     */
    private fun idle() = shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** Opens the ranking and taps the picture of the top card; returns the intent it sent. */
    private fun openTopProfile(check: (RecyclerView) -> Unit = {}): Intent {
        val activity = Robolectric.buildActivity(WorldcupItemRankingActivity::class.java).setup().get()
        idle()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        check(list)
        // Child 0 is the top card: b with 12 points.
        list.getChildAt(0).findViewById<View>(R.id.imageView).performClick()
        return shadowOf(activity).nextStartedActivity
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun rankingHighestScoreFirstAndImageOpensProfile() {
        val intent = openTopProfile { list ->
            assertEquals(3, list.childCount)
            // Order is by score, highest first: b 12, c 7, a 3.
            assertEquals(listOf("1위 nb(고양이) 12점", "2위 nc 7점", "3위 na 3점"), (0 until 3).map { list.getChildAt(it) }
                    .map { "${it.text(R.id.indexTextView)} ${it.text(R.id.nameTextView)} ${it.text(R.id.scoreTextView)}" })
        }
        assertEquals(ShowProfileActivity::class.java.name, intent.component!!.className)
        // The board name joins the item id and the cup path: b + _ + today_in_animal.
        assertEquals("b_today_in_animal", intent.getStringExtra("BOARD_NAME"))
        assertEquals("b", (intent.getSerializableExtra("WORLDCUP_ITEM") as WorldCupItem).id)
    }

    @Test
    fun profileSavesSetsWallpaperOpensBoardAndSearchAndExits() {
        val activity = Robolectric.buildActivity(ShowProfileActivity::class.java, openTopProfile()).setup().get()
        val shadow = shadowOf(activity)
        assertEquals("nb(고양이)", activity.findViewById<TextView>(R.id.nameTextView).text.toString())
        // The picture loads asynchronously, so the wallpaper and save steps wait until it is
        // shown.
        waitFor { activity.findViewById<ImageView>(R.id.imageView).drawable != null }

        activity.findViewById<View>(R.id.wallpaperButton).performClick()
        idle()
        assertEquals(activity.getString(R.string.wallpaper_registered), ShadowToast.getTextOfLatestToast())
        assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM))

        // Storage permissions are granted before saving, so no request is made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        activity.findViewById<View>(R.id.saveButton).performClick()
        idle()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("이미지를 저장했습니다"))

        activity.findViewById<View>(R.id.commentButton).performClick()
        shadow.nextStartedActivity.let {
            assertEquals("com.jalsarel.mygirlfriend.board.GameBoardMainActivity", it.component!!.className)
            assertEquals("b_today_in_animal", it.getStringExtra("BOARD_NAME"))
        }
        activity.findViewById<View>(R.id.searchButton).performClick()
        shadow.nextStartedActivity.let {
            assertEquals("com.jalsarel.mygirlfriend.wallpaper.WallPaperMainActivity", it.component!!.className)
            // The search gets the bare name nb, not the name with its content.
            assertEquals("nb", it.getStringExtra("GAME_INFO_NAME"))
        }
        activity.findViewById<View>(R.id.exitButton).performClick()
        assertTrue(activity.isFinishing)
    }
}
