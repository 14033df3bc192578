// Stand-in for the RxJava 1 database wrapper's child event, not the real library.
package com.ezhome.rxfirebase2.database;

public class RxFirebaseChildEvent<T> {
    public enum EventType {
        ADDED, CHANGED, REMOVED, MOVED
    }

    private final T dataSnapshot;
    private final String previousChildName;
    private final EventType eventType;

    public RxFirebaseChildEvent(T dataSnapshot, String previousChildName, EventType eventType) {
        this.dataSnapshot = dataSnapshot;
        this.previousChildName = previousChildName;
        this.eventType = eventType;
    }

    public T getDataSnapshot() {
        return dataSnapshot;
    }

    public String getPreviousChildName() {
        return previousChildName;
    }

    public EventType getEventType() {
        return eventType;
    }
}
