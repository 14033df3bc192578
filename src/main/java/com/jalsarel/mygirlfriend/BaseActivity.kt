/*
 * Shared base for the app's activities, giving them lazily created Firebase auth, database and
 * storage handles, one reusable loading dialog, and the signed-in user's uid. Its permission
 * checks return true when access is already held. Otherwise they ask through EasyPermissions and
 * return false. When the grant arrives, onRequestPermissionsResult either starts a square image
 * crop for a pending mCropImageUri or passes the result on. EasyPermissions can then re-run the
 * annotated check whose request code matches.
 */
package com.jalsarel.mygirlfriend

import android.Manifest
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.ProgressDialog
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * 베이스 엑티비티
 */
open class BaseActivity : AppCompatActivity() {
    /**
     * Created on the first showProgressDialog call and reused after that, so repeated calls show
     * the same dialog.
     */
    private var mProgressDialog: ProgressDialog? = null

    /**
     * Each Firebase handle is built on first access and then cached for the life of this activity.
     */
    protected val mAuth: FirebaseAuth by lazy {
        FirebaseAuth.getInstance()
    }

    protected val mDatabase: DatabaseReference by lazy {
        FirebaseDatabase.getInstance().reference
    }

    protected val mStorageRef: StorageReference by lazy {
        FirebaseStorage.getInstance().getReferenceFromUrl("gs://your-project-id.appspot.com")
    }

    /**
     * A subclass sets this before asking for storage access, so that a later grant can resume
     * cropping this image.
     */
    protected var mCropImageUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    fun showProgressDialog() {

        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(this)
            mProgressDialog!!.setMessage(getString(R.string.loading))
            mProgressDialog!!.isIndeterminate = true
        }

        // Calling this twice without hiding shows the same instance again and does not stack a
        // second dialog.
        mProgressDialog!!.show()
    }

    fun hideProgressDialog() {

        // This is a no-op if show was never called or the dialog is already gone.
        if (mProgressDialog != null) {
            if (mProgressDialog!!.isShowing) {
                mProgressDialog!!.dismiss()
            }
        }
    }

    // Get the UID
    val uid: String
        get() = FirebaseAuth.getInstance().currentUser!!.uid

    public override fun onStop() {
        super.onStop()
    }


    /**
     * EasyPermissions calls this method again once every permission tied to RC_STORAGE_PERMS is
     * granted, so callers can act on the true result of that second call.
     */
    @AfterPermissionGranted(RC_STORAGE_PERMS)
    fun checkPermission(): Boolean {

        // Both storage permissions must be held; if only one is held, both are requested.
        return if (EasyPermissions.hasPermissions(applicationContext, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)) {
            // Already have permission, do the thing
            true
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_storage), RC_STORAGE_PERMS, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
            // False means a request is pending and not that access was refused.
            false
        }
    }

    @AfterPermissionGranted(RC_CALL_PHONE_PERMS)
    fun checkCallPhonePermission(): Boolean {

        return if (EasyPermissions.hasPermissions(applicationContext, Manifest.permission.CALL_PHONE)) {
            // Already have permission, do the thing
            true
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_storage), RC_CALL_PHONE_PERMS, Manifest.permission.CALL_PHONE)
            false
        }
    }

    @AfterPermissionGranted(RC_SHARE_IMAGE_PERMS)
    fun checkShareImagePermission(): Boolean {

        // This check covers only write access, unlike checkPermission, which also needs read
        // access.
        return if (EasyPermissions.hasPermissions(applicationContext, WRITE_EXTERNAL_STORAGE)) {
            // Already have permission, do the thing
            true
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "이미지를 공유하려면 권한 설정이 필요합니다.", RC_SHARE_IMAGE_PERMS, WRITE_EXTERNAL_STORAGE)
            false
        }
    }

    // 하단은 퍼미션 올려줬다 내릴때
    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        // The requestCode is not checked here, so any request whose first result is granted starts
        // the crop while mCropImageUri is set. An empty result array, as from a cancelled request,
        // falls through to super.
        if (mCropImageUri != null && grantResults.size != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // required permissions granted, start crop image activity
            startCropImageActivity(mCropImageUri!!)
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }

        // This runs on both branches, so the matching annotated check can still be re-invoked
        // after a crop starts.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    fun startCropImageActivity(imageUri: Uri) {
        // Aspect ratio 1:1 with a fixed ratio keeps the crop box square, for example 300×300, and
        // the user cannot stretch it.
        CropImage.activity(imageUri)
                .setFixAspectRatio(true)
                .setAspectRatio(1, 1)
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this)
    }

    companion object {

        private val TAG = BaseActivity::class.java.simpleName

        const val POST_MAX_IMAGE_SIZE = 750

        /**
         * Each code is distinct, so EasyPermissions routes a grant to the one check that uses the
         * same code.
         */
        const val RC_STORAGE_PERMS = 102
        const val RC_CALL_PHONE_PERMS = 104
        const val RC_SHARE_IMAGE_PERMS = 103
    }

}
