/*
 * Robolectric tests of the new-post screen. setUp points the storage replacement at a temporary
 * folder, grants storage permissions, resets the database and signs in anonymously, keeping the
 * uid. start stores that user with the given hearts and a level score of 5 and opens the screen
 * for a world-cup item with id fox; cropPicture runs the photo flow through the cropping library's
 * own activity. A post needs a body, a cropped picture and at least 100 hearts; a successful one
 * is written under posts and user-posts and moves 100 hearts to the level score.
 */
package com.jalsarel.mygirlfriend.ui.newpost

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.jalsarel.mygirlfriend.R
import com.jalsarel.mygirlfriend.read
import com.jalsarel.mygirlfriend.model.User
import com.jalsarel.mygirlfriend.model.WorldCupItem
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real image files, so the cropped picture can be shown
class NewPostActivityTest {
    private val db = FirebaseDatabase.getInstance().reference
    private lateinit var uid: String

    @Before
    fun setUp() {
        // A temporary folder, so pictures saved by these tests stay out of the seeded pictures
        // folder that MainActivityTest uses.
        System.setProperty("stubs.storage.dir", File(System.getProperty("java.io.tmpdir"), "newpost-test-storage").path)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        // Reset comes before sign-in, so nothing from earlier tests remains; the refusal test
        // relies on this when it expects no posts node at all.
        FirebaseDatabase.getInstance().reset()
        FirebaseAuth.getInstance().signInAnonymously()
        uid = FirebaseAuth.getInstance().currentUser!!.uid
    }

    private fun idle() = shadowOf(getMainLooper()).idle()

    private fun start(hart: Long): NewPostActivity {
        // Calling start again with the same uid overwrites this record, which the refusal test
        // uses to drop to 99 hearts.
        db.child("users").child(uid).setValue(User("me", "me@example.com", hart, 5, true))
        val item = WorldCupItem().apply { id = "fox" }
        // The item id fox becomes the last part of the post paths checked below.
        return Robolectric.buildActivity(NewPostActivity::class.java, Intent().putExtra("WORLDCUP_ITEM", item)).setup().get()
    }

    /** Taps the photo, picks a picture in the crop screen, crops it and hands the result back. */
    private fun cropPicture(activity: NewPostActivity) {
        val png = File(RuntimeEnvironment.getApplication().cacheDir, "pick.png")
        // A real 40 by 20 PNG, which the native graphics mode can decode when the crop screen
        // loads it.
        FileOutputStream(png).use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        activity.findViewById<View>(R.id.selectPhotoImageView).performClick()
        // The same request intent is used twice: to build the crop screen and to deliver the
        // crop's result back to NewPostActivity.
        val cropRequest = shadowOf(activity).nextStartedActivityForResult
        val crop = Robolectric.buildActivity(CropImageActivity::class.java, cropRequest.intent).setup().get()
        // The crop screen first asks for a picture; the test answers its request with the PNG's
        // file URI and RESULT_OK.
        shadowOf(crop).receiveResult(shadowOf(crop).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        // Flattens the view tree to its leaf views; ViewGroups themselves are not in the list.
        fun buttons(v: View): List<View> = if (v is ViewGroup) (0 until v.childCount).flatMap { buttons(v.getChildAt(it)) } else listOf(v)
        // first throws if no button labelled 선택 exists.
        buttons(crop.window.decorView).first { it is Button && it.text == "선택" }.performClick()
        shadowOf(activity).receiveResult(cropRequest.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
    }

    @Test
    fun newPostWithCroppedPictureIsWrittenAtBothPaths_heartsToLevelScore() {
        // 150 hearts: the post costs 100, leaving 50, and level score goes from 5 to 105.
        val activity = start(150)
        cropPicture(activity)
        activity.findViewById<EditText>(R.id.fieldBody).setText("귀여운 여우")
        activity.findViewById<View>(R.id.fabSubmitPost).performClick()
        idle()

        assertTrue(activity.isFinishing)
        val posts = read("posts/today_in_animal/fox") as Map<*, *>
        assertEquals(1, posts.size)
        val post = posts.values.first() as Map<*, *>
        assertEquals(listOf(uid, "me", "귀여운 여우"), listOf(post["uid"], post["author"], post["body"]))
        // starImagePath is a URI that must point to a file on disk.
        assertTrue(File(Uri.parse(post["starImagePath"] as String).path!!).isFile)
        // The same map is stored under user-posts with the same push key.
        assertEquals(post, read("user-posts/$uid/today_in_animal/fox/${posts.keys.first()}"))
        assertEquals(50L, read("users/$uid/hart"))
        assertEquals(105L, read("users/$uid/levelScore"))
    }

    @Test
    fun newPostRefusedWithoutBodyWithoutPictureOrBelow100Hearts() {
        // The checks run in order: no body gives a field error, a body without a picture gives a
        // toast, and 99 hearts, one below the 100 needed, is refused without writing or spending
        // anything.
        val activity = start(150)
        activity.findViewById<View>(R.id.fabSubmitPost).performClick()
        idle()
        assertEquals("내용을 입력해주세요.", activity.findViewById<EditText>(R.id.fieldBody).error)

        activity.findViewById<EditText>(R.id.fieldBody).setText("글")
        activity.findViewById<View>(R.id.fabSubmitPost).performClick()
        idle()
        assertEquals("이미지를 등록하세요", ShadowToast.getTextOfLatestToast())

        val poor = start(99)
        cropPicture(poor)
        poor.findViewById<EditText>(R.id.fieldBody).setText("글")
        poor.findViewById<View>(R.id.fabSubmitPost).performClick()
        idle()
        assertEquals("하트가 부족합니다.", ShadowToast.getTextOfLatestToast())
        assertFalse(poor.isFinishing)
        assertNull(read("posts"))
        assertEquals(99L, read("users/$uid/hart"))
    }
}
