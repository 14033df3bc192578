/*
 * Robolectric tests of the wallpaper search and detail screens against a local ImageSearchServer.
 * Each test starts the server, and setUp puts its address into the property NaverApi reads for its
 * base URL; tearDown stops it. search opens the screen for a name and waits until a new progress
 * dialog has appeared and closed. The tests check paging of results, the detail screen's
 * wallpaper, save and close buttons, and an empty page when nothing matches or the server is down.
 */
package com.jalsarel.mygirlfriend.wallpaper

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.ProgressDialog
import android.app.WallpaperManager
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import com.jalsarel.mygirlfriend.R
import com.jalsarel.mygirlfriend.waitFor
import org.junit.After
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubservers.ImageSearchServer
import java.io.IOException
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WallPaperMainActivityTest {
    private val server = ImageSearchServer()

    @Before
    fun setUp() {
        // The port returned by start goes into the base URL, so every NaverApi call reaches this
        // server.
        System.setProperty(NaverApi.BASE_URL_PROPERTY, "http://127.0.0.1:${server.start(0)}")
    }

    @After
    fun tearDown() = server.stop()

    /**
     * idleFor advances the looper's clock by one second, so tasks posted with a delay in that
     * second also run.
     */
    private fun idle() = shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** Searches for the name and waits until the page's task has ended; returns the screen. */
    private fun search(name: String): WallPaperMainActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), WallPaperMainActivity::class.java).putExtra("GAME_INFO_NAME", name)
        // Keeps the dialog from an earlier search so the wait only ends on a newer one; the cast
        // fails if that newer dialog is not a ProgressDialog.
        val before = ShadowDialog.getLatestDialog()
        return Robolectric.buildActivity(WallPaperMainActivity::class.java, intent).setup().get().also {
            waitFor { ShadowDialog.getLatestDialog().let { it !== before && (it as ProgressDialog).isShowing == false } }
        }
    }

    private fun WallPaperMainActivity.grid() = findViewById<GridView>(R.id.gridView1)

    @Test
    fun searchPagesOnAndImageOpensDetail() {
        // 12 pictures match: a page of 10, then the last 2
        val activity = search("고양이 강아지 토끼 햄스터")
        val grid = activity.grid()
        assertEquals(10, grid.adapter.count)
        activity.findViewById<View>(R.id.moreButton).performClick()
        // The second page adds the last 2 results: 10 plus 2 makes 12.
        waitFor { grid.adapter.count == 12 }
        val links = (0 until 12).map { (grid.adapter.getItem(it) as WallPaper).link }
        // Twelve distinct links show that the second page does not repeat the first.
        assertEquals(12, links.toSet().size)

        // Position 11 is the last result, from the second page.
        grid.performItemClick(grid.adapter.getView(11, null, grid), 11, 11)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, intent.component!!.className)
        assertEquals(links[11], intent.getStringExtra("link"))

        val detail = Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
        waitFor { detail.findViewById<ImageView>(R.id.imageView1).drawable != null }
        // button1 sets the wallpaper, which Robolectric records on the WallpaperManager shadow.
        detail.findViewById<View>(R.id.button1).performClick()
        idle()
        assertEquals(detail.getString(R.string.wallpaper_registered), ShadowToast.getTextOfLatestToast())
        assertNotNull(shadowOf(WallpaperManager.getInstance(detail)).getBitmap(WallpaperManager.FLAG_SYSTEM))
        // Granted only now, so setting the wallpaper is done without storage permissions while
        // saving, through button2, has them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        detail.findViewById<View>(R.id.button2).performClick()
        idle()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("이미지를 저장했습니다"))
        detail.findViewById<View>(R.id.button3).performClick()
        assertTrue(detail.isFinishing)
    }

    @Test
    fun noHitOrFailingServerGivesAnEmptyPage() {
        assertEquals(0, search("zebra").grid().adapter.count)
        try {
            // A blank query is called directly on the test thread and must throw IOException; the
            // AssertionError is not caught, so it fails the test.
            NaverApi.getList(" ", 1)
            throw AssertionError("a refused search must throw")
        } catch (expected: IOException) {
        }
        // With the server stopped, a search must still end with an empty page rather than an
        // error.
        server.stop()
        assertEquals(0, search("cat").grid().adapter.count)
    }
}
