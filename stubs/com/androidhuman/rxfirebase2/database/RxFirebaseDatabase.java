// Stand-in for the RxJava 2 wrapper of the realtime database, over the in-process replacement;
// not the real library.
package com.androidhuman.rxfirebase2.database;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import io.reactivex.Single;

public final class RxFirebaseDatabase {
    /** One read of the query's value (on the main thread); a cancelled read is an error. */
    public static Single<DataSnapshot> data(Query query) {
        return Single.create(emitter -> query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (!emitter.isDisposed()) emitter.onSuccess(snapshot);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                if (!emitter.isDisposed()) emitter.onError(error.toException());
            }
        }));
    }
}
