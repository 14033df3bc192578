/*
 * Drives the main screen by building and preloading a native-ad dialog and then requesting
 * external storage read and write permissions. The view passed in must also be an Activity,
 * because every use of activity casts it. Granting both permissions turns off the lock-screen
 * notification bar and starts the Sap launcher. The dialog is built in start and shown only when
 * the view calls nativeTedAdmobDialog. Its finish callback closes the activity.
 */
package com.jalsarel.mygirlfriend.ui.main

import android.Manifest
import android.app.Activity
import android.util.Log
import com.byappsoft.sap.launcher.Sap_act_main_launcher
import com.byappsoft.sap.utils.Sap_Func
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import com.jalsarel.mygirlfriend.R
import gun0912.ted.tedadmobdialog.OnBackPressListener
import gun0912.ted.tedadmobdialog.TedAdmobDialog
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

class MainPresenter(private val view: MainContract.View) : MainContract.Presenter {

  companion object {
    val TAG = MainPresenter::class.java.simpleName
    /**
     * Two seconds converted to milliseconds, giving 2000.
     */
    val BACK_KEY_DURATION = TimeUnit.SECONDS.toMillis(2)
  }

  /**
   * Stays null until start runs setNativeBtn, so a show request before that does nothing.
   */
  private var nativeTedAdmobDialog: TedAdmobDialog? = null
  /**
   * Created on first access, so clearing before anything is added just builds an empty container.
   */
  private val compositeDisposable by lazy {
    CompositeDisposable()
  }

  /**
   * The cast runs on every access and throws ClassCastException if the view is not an Activity.
   */
  private val activity
    get() = view as Activity

  override fun clearDisposable() {
    compositeDisposable.clear()
  }

  override fun start() {
    // The dialog and its first ad load are set up before the permission prompt appears.
    setNativeBtn()
    initTedPermission()
  }

  private fun initTedPermission() {
    val permissionListener = object : PermissionListener {
      override fun onPermissionGranted() {
        Log.d(TAG, "Permission Granted")
        // Reached only once both requested storage permissions are granted.
        Sap_Func.setNotiBarLockScreen(activity, false)
        Sap_act_main_launcher.initsapStart(activity, "YOUR_SAP_CHANNEL_ID", true, true)
      }

      override fun onPermissionDenied(deniedPermissions: MutableList<String>?) {
      }
    }

    TedPermission.with(activity)
        .setPermissionListener(permissionListener)
        .setDeniedTitle("Permission denied")
        .setDeniedMessage(activity.getString(R.string.grant_permissions_settings))
        .setGotoSettingButton(true)
        .setRationaleConfirmText("확인")
        .setDeniedCloseButtonText("닫기")
        .setGotoSettingButtonText("설정")
        .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        .check()
  }


  private fun setNativeBtn() {
    nativeTedAdmobDialog = TedAdmobDialog.Builder(activity, 2, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
        .setOnBackPressListener(object : OnBackPressListener {
          override fun onFinish() {
            // Closing the activity from the dialog's finish action is how leaving the main screen
            // is completed.
            activity.finish()
          }

          override fun onAdShow() {
            // Starts another load each time the dialog reports that an ad was shown.
            nativeTedAdmobDialog?.loadAd()
          }

          override fun onReviewClick() {

          }

        })
        .create()

    // Preloads right after creation so an ad can already be in place when the dialog is first
    // shown.
    nativeTedAdmobDialog?.loadAd()
  }

  override fun nativeTedAdmobDialog() {
    nativeTedAdmobDialog?.show()
  }
}
