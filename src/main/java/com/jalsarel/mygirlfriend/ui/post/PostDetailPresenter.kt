/*
 * Posts a comment under a post for the signed-in user. It reads the user's node once, builds the
 * comment from it and pushes it as a new child of the given reference, then tells the view once
 * the write succeeds. Each read's subscription is held in one CompositeDisposable, which
 * clearDisposable() empties.
 */
package com.jalsarel.mygirlfriend.ui.post

import com.androidhuman.rxfirebase2.database.RxFirebaseDatabase
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.jalsarel.mygirlfriend.model.User
import com.jalsarel.mygirlfriend.util.Log
import io.reactivex.disposables.CompositeDisposable

class PostDetailPresenter(private val view: PostDetailContract.View) : PostDetailContract.Presenter {
    private val compositeDisposable by lazy { CompositeDisposable() }

    override fun start() {
    }

    override fun clearDisposable() {
        compositeDisposable.clear()
    }

    /** Writes the comment with the user's uid and nickname (users/<uid>) as a new child of commentsReference. */
    override fun postComment(commentText: String, postKey: String, commentsReference: DatabaseReference) {
        // A user must be signed in: with no current user, the !! throws before anything is read.
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val disposable = RxFirebaseDatabase.data(FirebaseDatabase.getInstance().reference.child("users").child(uid))
                .subscribe({
                    // If the user node is missing or does not map to User, nothing is written and
                    // the view is not told.
                    val user = it.getValue(User::class.java) ?: return@subscribe
                    val comment = hashMapOf("uid" to uid, "author" to user.username,
                            "text" to commentText, "timestamp" to ServerValue.TIMESTAMP)
                    // push() creates a new unique child key, so two comments never overwrite each
                    // other.
                    commentsReference.push().setValue(comment)
                            .addOnSuccessListener { view.successPostComment() }
                }, {
                    Log.e(TAG, "postComment $postKey : ${it.message}")
                })
        compositeDisposable.add(disposable)
    }

    companion object {
        val TAG: String = PostDetailPresenter::class.java.simpleName
    }
}
