// Stand-in for the RxJava 1 wrapper of the realtime database, over the in-process replacement;
// not the real library. The listener stays attached while subscribed and is removed on unsubscribe;
// a cancelled listener ends the Observable with the error's DatabaseException.
package com.ezhome.rxfirebase2.database;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;

import rx.Observable;
import rx.subscriptions.Subscriptions;

public class RxFirebaseDatabase {
    private static final RxFirebaseDatabase INSTANCE = new RxFirebaseDatabase();

    public static RxFirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** Every existing child, then every child added later, while subscribed. */
    public Observable<RxFirebaseChildEvent<DataSnapshot>> observeChildAdded(Query query) {
        return Observable.create(subscriber -> {
            ChildEventListener listener = query.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                    if (!subscriber.isUnsubscribed()) subscriber.onNext(new RxFirebaseChildEvent<>(snapshot));
                }

                @Override
                public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
                }

                @Override
                public void onChildRemoved(DataSnapshot snapshot) {
                }

                @Override
                public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    if (!subscriber.isUnsubscribed()) subscriber.onError(error.toException());
                }
            });
            subscriber.add(Subscriptions.create(() -> query.removeEventListener(listener)));
        });
    }
}
