/*
 * Lets a user write a text post with a cropped image and publish it under a world cup item. The
 * crop result is stored in resultUri. Submitting first checks the body, then asks the presenter
 * for the user. setUser checks the heart balance and the image before asking the presenter to
 * upload. When the presenter reports the uploaded path through downloadUrl, the post is written to
 * two database paths and the user is charged in a separate transaction. A banner ad view is driven
 * by the activity's lifecycle, and the menu opens a wallpaper screen for the item.
 */
package com.jalsarel.mygirlfriend.ui.newpost

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import com.admixer.ads.AdInfo
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.MutableData
import com.google.firebase.database.ServerValue
import com.google.firebase.database.Transaction
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import com.jalsarel.mygirlfriend.BaseActivity
import com.jalsarel.mygirlfriend.R
import com.jalsarel.mygirlfriend.model.Post
import com.jalsarel.mygirlfriend.model.User
import com.jalsarel.mygirlfriend.model.WorldCupItem
import com.jalsarel.mygirlfriend.wallpaper.WallPaperMainActivity
import kotlinx.android.synthetic.main.activity_new_post.*

class NewPostActivity : BaseActivity(), NewPostContract.View {

  companion object {
    val TAG = NewPostActivity::class.java.simpleName
    /**
     * Error text placed on the body field when submit is pressed with an empty body.
     */
    private var REQUIRED = "내용을 입력해주세요."
  }

  override lateinit var presenter: NewPostContract.Presenter

  // Set by setUser even when the post is rejected, and read by downloadUrl to write the post.
  var myUser: User? = null

  // Set only after a successful crop, so null means no image has been chosen yet.
  private var resultUri: Uri? = null

  // Read lazily, and the cast throws if the extra is absent or of another type.
  private val mWorldcupItem by lazy {
    intent.getSerializableExtra("WORLDCUP_ITEM") as WorldCupItem
  }

  private val jsonPath by lazy {
    intent.getStringExtra("INFO")
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_new_post)

    // The presenter is created before listeners are attached, so a click can never reach an
    // uninitialised presenter.
    init()
    initListener()
    addBannerView()
  }

  fun init() {
    presenter = NewPostPresenter(this).apply {
      start()
    }
  }

  private fun initListener() {

    fabSubmitPost.setOnClickListener { submitPost() }

    selectPhotoImageView.setOnClickListener {
      // Clears the old preview before a new crop begins.
      resultImageView.setImageDrawable(null)
      onSelectImageClick()
    }
  }

  private fun addBannerView() {
    val adInfo = AdInfo("YOUR_ADMIXER_APP_KEY")
    adInfo.setMaxRetryCountInSlot(-1)
    adView.setAdInfo(adInfo, this)
    adInfo.setAdapterAdInfo("admob", "adSize", "SMART_BANNER")
    adInfo.setAdapterAdInfo("cauly", "bannerHeight", "Fixed_50")
    adInfo.setAdapterAdInfo("facebook", "adSize", "BANNER_HEIGHT_50")
  }

  private fun onSelectImageClick() {
    // The crop screen's result comes back in onActivityResult under
    // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
    CropImage.activity()
        .setGuidelines(CropImageView.Guidelines.ON)
        .setActivityTitle(getString(R.string.activity_post_main_label))
        .setCropShape(CropImageView.CropShape.RECTANGLE)
        .setCropMenuCropButtonTitle(getString(R.string.select))
        .start(this)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, result: Intent?) {
    Log.d(TAG, "onActivityResult:$requestCode:$resultCode:$result")
    // handle result of CropImageActivity
    if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
      // Parsed before the result code is checked so that the error branch can read its error.
      val resultUri = CropImage.getActivityResult(result)
      if (resultCode == RESULT_OK) {
        this.resultUri = resultUri.uri

        // Once an image is chosen, the tutorial panel is hidden and the preview takes its place.
        tutorialRelativeLayout.visibility = View.GONE
        selectPhotoImageView.visibility = View.VISIBLE

        resultImageView.setImageURI(resultUri.uri)
      } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
        Toast.makeText(this, "Cropping failed: " + resultUri.error, Toast.LENGTH_LONG).show()
      }
    }
  }

  // Presenter callback with the uploaded image path. The post is written only if a user was
  // loaded, and the screen closes either way.
  override fun downloadUrl(path: String) {
    myUser?.let { writeNewPost(it, fieldBody.text.toString(), path) }
    finish()
  }

  override fun setUser(user: User) {
    myUser = user
    // For example, hart 99 only shows a toast, while hart 100 with an image starts the upload.
    if (user.hart < 100) {
      Toast.makeText(this, "하트가 부족합니다.", Toast.LENGTH_SHORT).show()
    } else {
      when {
        resultUri == null -> Toast.makeText(this, "이미지를 등록하세요", Toast.LENGTH_SHORT).show()
        // The !! holds because the previous branch already ruled out null.
        resultUri != null -> presenter.imageUpload(resultUri!!, user)
      }
    }
  }

  private fun submitPost() {
    val body = fieldBody.text.toString()

    // Body is required
    if (TextUtils.isEmpty(body)) {
      fieldBody.error = REQUIRED
      return
    }

    presenter.getUser()
  }


  private fun writeNewPost(user: User, body: String, downloadUrl: String) {
    // Create new post at /user-posts/$userid/$category/$itemid/$postid and at
    // /posts/$category/$itemid/$postid simultaneously
    if (category == "") return
    // push() generates a new unique child key without writing anything, and the same key is used
    // for both paths.
    val key = mDatabase.child("posts").push().key
    val post = Post(uid, user.username, body, downloadUrl)
    val postValues = post.toMap()
    // Replaced by the server's time when the update is applied.
    postValues["timestamp"] = ServerValue.TIMESTAMP

    // Both paths go in one updateChildren call, so they are applied together.
    val childUpdates = HashMap<String, Any>()
    childUpdates["/posts/$category/${mWorldcupItem.id}/$key"] = postValues
    childUpdates["/user-posts/$uid/$category/${mWorldcupItem.id}/$key"] = postValues

    val postRef = mDatabase.child("users").child(uid)
    // The charge is a separate transaction, so an aborted charge does not stop the updateChildren
    // call below.
    chargeForPost(postRef)

    mDatabase.updateChildren(childUpdates)
  }

  private fun chargeForPost(postRef: DatabaseReference) {
    // Spend hearts and add level score for the new post
    postRef.runTransaction(object : Transaction.Handler {
      override fun doTransaction(mutableData: MutableData): Transaction.Result {
        // A null local value returns success unchanged so that Firebase can rerun the handler with
        // the server's data.
        val p = mutableData.getValue(User::class.java)
            ?: return Transaction.success(mutableData)
        // The stored balance may be lower than the one setUser checked.
        if (p.hart < 100) return Transaction.abort()

        // For example, hart 250 and levelScore 30 become 150 and 130.
        p.hart = p.hart - 100
        p.levelScore = p.levelScore + 100

        // Set value and report transaction success
        mutableData.value = p
        return Transaction.success(mutableData)
      }

      override fun onComplete(databaseError: DatabaseError?, committed: Boolean,
                              dataSnapshot: DataSnapshot?) {
        // Transaction completed
        Log.d(TAG, "postTransaction:onComplete databaseError: $databaseError")
        // committed is false when the balance check aborted the transaction.
        Log.d(TAG, "postTransaction:onComplete boolean: $committed")
      }
    })
  }


  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.menu_post_main, menu)

    return true
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {

    return when (item.itemId) {
      R.id.action_search -> {
        val imageIntent = Intent(applicationContext, WallPaperMainActivity::class.java)
        imageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The wallpaper screen receives the item's name under GAME_INFO_NAME.
        imageIntent.putExtra("GAME_INFO_NAME", mWorldcupItem.name)
        startActivity(imageIntent)
        true
      }
      else -> {
        // If we got here, the user's action was not recognized.
        // Invoke the superclass to handle it.
        super.onOptionsItemSelected(item)
      }
    }
  }

  override fun onDestroy() {
    adView.destroy()
    super.onDestroy()
    // Disposables held by the presenter are cleared as the activity is torn down.
    presenter.clearDisposable()
  }

  override fun onResume() {
    super.onResume()
    // Ad view pause and resume follow the activity's own lifecycle.
    adView.onResume()
  }

  override fun onPause() {
    adView.onPause()
    super.onPause()
  }

  // Fixed category segment used in both post paths.
  val category: String
    get() = "today_in_animal"
}
