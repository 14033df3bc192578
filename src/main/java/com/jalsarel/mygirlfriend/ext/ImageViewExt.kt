package com.jalsarel.mygirlfriend.ext

import android.widget.ImageView
import com.google.firebase.storage.FirebaseStorage
import com.jalsarel.mygirlfriend.util.Log
import com.squareup.picasso.Picasso

private const val TAG = "ImageViewExt"

/** Loads the picture at a web (or file) URL. */
fun ImageView.loadUrl(url: String) {
    Picasso.with(context).load(url).into(this)
}

/** Loads a world cup or post picture kept in storage at the given path. */
fun ImageView.loadPostStorage(path: String) {
    loadStorage(path)
}

/**
 * Loads a profile picture kept in storage at the given path; a user without one shows none, not
 * the picture a reused view held before.
 */
fun ImageView.loadProfileStorage(path: String) {
    loadStorage(path) { setImageDrawable(null) }
}

/**
 * The storage path gives a download URL, which Picasso then loads.
 */
private fun ImageView.loadStorage(path: String, onMissing: () -> Unit = {}) {
    FirebaseStorage.getInstance().reference.child(path).downloadUrl
            .addOnSuccessListener { uri -> Picasso.with(context).load(uri).into(this) }
            .addOnFailureListener {
                Log.d(TAG, "loadStorage $path : ${it.message}")
                onMissing()
            }
}
