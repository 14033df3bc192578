/*
 * Declares the new-post view and presenter callbacks: the presenter uploads images and fetches the
 * user, and the view receives both results.
 */
package com.jalsarel.mygirlfriend.ui.newpost

import android.net.Uri
import com.jalsarel.mygirlfriend.base.BasePresenter
import com.jalsarel.mygirlfriend.base.BaseView
import com.jalsarel.mygirlfriend.model.User

interface NewPostContract {
  interface View : BaseView<Presenter> {
    /**
     * Receives the uploaded image's path once the upload completes.
     */
    fun downloadUrl(path: String)
    fun setUser(user: User)
  }

  interface Presenter : BasePresenter {
    /**
     * Called by the view only after the user passes the heart and image checks.
     */
    fun imageUpload(uri: Uri, user: User)
    fun getUser()
  }
}
