package com.jalsarel.mygirlfriend.util

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage
import android.net.Uri
import io.reactivex.Single
import rx.Emitter
import rx.Observable

object FirebaseHelper {
    private val TAG = FirebaseHelper::class.java.simpleName

    /**
     * worldcup/<path> as it is now and after every change, while subscribed; unsubscribing
     * removes the listener. A cancelled read ends with the error's exception.
     */
    fun getWorldCupItemList(path: String): Observable<DataSnapshot> {
        val ref = FirebaseDatabase.getInstance().reference.child("worldcup").child(path)
        return Observable.create({ emitter ->
            val listener = ref.addValueEventListener(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    emitter.onNext(dataSnapshot)
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    Log.d(TAG, "getWorldCupItemList onCancelled : ${databaseError.message}")
                    emitter.onError(databaseError.toException())
                }
            })
            emitter.setCancellation { ref.removeEventListener(listener) }
        }, Emitter.BackpressureMode.LATEST)
    }

    /**
     * Uploads a new post's picture to post/<email>/<file name> in storage and emits its download URL.
     */
    fun uploadTaskNewPost(email: String, uri: Uri): Single<String> = Single.create { emitter ->
        val ref = FirebaseStorage.getInstance().reference.child("post/$email/${uri.lastPathSegment}")
        ref.putFile(uri)
                .onSuccessTask { ref.downloadUrl }
                .addOnSuccessListener { emitter.onSuccess(it.toString()) }
                .addOnFailureListener { emitter.onError(it) }
    }
}
