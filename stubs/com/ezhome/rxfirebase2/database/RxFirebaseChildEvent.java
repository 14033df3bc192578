// Stand-in for the RxJava 1 database wrapper's child event, not the real library.
package com.ezhome.rxfirebase2.database;

public class RxFirebaseChildEvent<T> {
    private final T dataSnapshot;

    RxFirebaseChildEvent(T dataSnapshot) {
        this.dataSnapshot = dataSnapshot;
    }

    public T getDataSnapshot() {
        return dataSnapshot;
    }
}
