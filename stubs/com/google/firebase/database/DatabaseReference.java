// Part of the small working replacement for the realtime database over an in-process tree (not the
// real library): a location in the tree, with writes (set, multi-path update, remove, push,
// transactions). Writes land at once; listeners and tasks are told on the main thread.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    static final String URL = "https://stubs-database.local";

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(List<String> path) {
        super(path, ORDER_DEFAULT, null, 0, false);
    }

    @Override
    public DatabaseReference getRef() {
        return this;
    }

    public DatabaseReference child(String pathString) {
        if (pathString == null) throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        return new DatabaseReference(TreeStore.concat(path, TreeStore.parsePath(pathString)));
    }

    public DatabaseReference push() {
        return child(TreeStore.nextPushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public DatabaseReference getParent() {
        if (path.isEmpty()) return null;
        return new DatabaseReference(path.subList(0, path.size() - 1));
    }

    public DatabaseReference getRoot() {
        return new DatabaseReference(Collections.<String>emptyList());
    }

    public FirebaseDatabase getDatabase() {
        return FirebaseDatabase.getInstance();
    }

    public Task<Void> setValue(Object value) {
        return setValue(value, null);
    }

    public Task<Void> setValue(Object value, CompletionListener listener) {
        Map<List<String>, Object> updates = new LinkedHashMap<>();
        updates.put(path, ValueMapper.toTree(value, System.currentTimeMillis()));
        return apply(updates, listener);
    }

    public Task<Void> removeValue() {
        return setValue(null, null);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        return updateChildren(update, null);
    }

    /** Every key is a path relative to this location ("a", "/posts/x/y"); all land as one change. */
    public Task<Void> updateChildren(Map<String, Object> update, CompletionListener listener) {
        long now = System.currentTimeMillis();
        Map<List<String>, Object> updates = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            updates.put(TreeStore.concat(path, TreeStore.parsePath(e.getKey())),
                    ValueMapper.toTree(e.getValue(), now));
        }
        return apply(updates, listener);
    }

    private Task<Void> apply(Map<List<String>, Object> updates, final CompletionListener listener) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        if (!updates.isEmpty()) TreeStore.get().write(updates);
        source.setResult(null);
        if (listener != null) {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(null, DatabaseReference.this);
                }
            });
        }
        return source.getTask();
    }

    public void runTransaction(Transaction.Handler handler) {
        TreeStore.get().runTransaction(this, handler);
    }

    public void runTransaction(Transaction.Handler handler, boolean fireLocalEvents) {
        TreeStore.get().runTransaction(this, handler);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DatabaseReference && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(URL);
        for (String seg : path) sb.append('/').append(seg);
        return sb.toString();
    }
}
