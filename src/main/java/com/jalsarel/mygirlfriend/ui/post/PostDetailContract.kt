/*
 * Contract between the post-detail screen and its presenter: the view passes comment text, post
 * key and comments reference to postComment and is told of success through successPostComment.
 */
package com.jalsarel.mygirlfriend.ui.post

import com.google.firebase.database.DatabaseReference
import com.jalsarel.mygirlfriend.base.BasePresenter
import com.jalsarel.mygirlfriend.base.BaseView

interface PostDetailContract {
    interface View : BaseView<Presenter> {
        fun successPostComment()
    }

    interface Presenter : BasePresenter {
        fun postComment(commentText: String, postKey: String, commentsReference: DatabaseReference)
    }
}
