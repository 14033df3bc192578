/*
 * Presenter for the new-post screen: start() asks for storage read and write permissions, getUser
 * loads the signed-in user's record from the "users" node, and imageUpload sends a chosen image
 * through FirebaseHelper. The view is cast to Activity for toasts and finishing, so the view
 * passed in must be an Activity. Both subscriptions go into one CompositeDisposable, which
 * clearDisposable empties.
 */
package com.jalsarel.mygirlfriend.ui.newpost

import android.Manifest
import android.app.Activity
import android.net.Uri
import android.util.Log
import android.widget.Toast
import com.androidhuman.rxfirebase2.database.RxFirebaseDatabase
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import com.jalsarel.mygirlfriend.R
import com.jalsarel.mygirlfriend.model.User
import com.jalsarel.mygirlfriend.util.FirebaseHelper
import io.reactivex.disposables.CompositeDisposable

class NewPostPresenter(private val view: NewPostContract.View) : NewPostContract.Presenter {
    /**
     * clear() disposes held subscriptions but keeps the container usable, so getUser or
     * imageUpload can still add to it afterwards.
     */
    private val compositeDisposable by lazy { CompositeDisposable() }

    override fun clearDisposable() {
        compositeDisposable.clear()
    }

    override fun start() {
        initTedPermission()
    }

    private fun initTedPermission() {
        // TedPermission reports the result to permissionListener, and a denial of the storage
        // permissions finishes the activity.
        TedPermission.with(activity)
                .setPermissionListener(permissionListener)
                .setDeniedMessage(activity.getString(R.string.grant_permissions_settings))
                .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check()
    }
    override fun getUser() {
        // The progress dialog appears on subscribe and is hidden after either the success or the
        // error callback finishes.
        val disposable = RxFirebaseDatabase.data(database.child("users").child(uid))
                .doOnSubscribe { view.showProgressDialog() }
                .doAfterTerminate { view.hideProgressDialog() }
                .subscribe({
                    // getValue gives null when the node is absent, and then the view is left
                    // unchanged.
                    it.getValue(User::class.java)?.let {
                        view.setUser(it)
                    }
                }, {
                    Log.d(TAG, "it.message11 ${it.message}")
                    Toast.makeText(activity, it.message, Toast.LENGTH_SHORT).show()
                })
        compositeDisposable.add(disposable)
    }

    override fun imageUpload(uri: Uri, user: User) {
        Log.d(TAG, "uploadFromUri fileUri:$uri")
        // Unlike getUser, the dialog is shown directly here and hidden by hand in each callback.
        view.showProgressDialog()
        // The helper gets the user's email and the image uri, and whatever it emits is handed to
        // view.downloadUrl.
        val disposable = FirebaseHelper.uploadTaskNewPost(user.email, uri)
                .subscribe({
                    view.hideProgressDialog()
                    view.downloadUrl(it)
                }, {
                    view.hideProgressDialog()
                    Log.e(TAG, "imageUpload() error :  ${it.message}")
                    Toast.makeText(activity, it.message, Toast.LENGTH_SHORT).show()
                })
        compositeDisposable.add(disposable)
    }

    /**
     * Created during construction, so it exists before start() passes it to TedPermission.
     */
    private val permissionListener = object : PermissionListener {
        override fun onPermissionDenied(deniedPermissions: MutableList<String>?) {
            activity.finish()
        }

        override fun onPermissionGranted() {
            Log.d(TAG, "Permission Granted")
        }
    }

    /**
     * Throws ClassCastException if the view is not an Activity.
     */
    private val activity: Activity get() = view as Activity
    /**
     * Throws if no user is signed in, because of the !! on currentUser.
     */
    private val uid: String get() = FirebaseAuth.getInstance().currentUser!!.uid
    private val database by lazy { FirebaseDatabase.getInstance().reference }

    companion object {
        val TAG: String = NewPostPresenter::class.java.simpleName
    }
}
