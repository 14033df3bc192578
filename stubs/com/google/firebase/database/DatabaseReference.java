// Part of the small working replacement for the realtime database over an in-process tree (not the
// real library): a location in the tree, with writes (set, multi-path update, remove, push,
// transactions). Writes land at once; listeners are told on the main thread.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    DatabaseReference(List<String> path) {
        super(path, null);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(TreeStore.concat(path, pathString));
    }

    public DatabaseReference push() {
        return child(TreeStore.pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public DatabaseReference getRoot() {
        return new DatabaseReference(Collections.emptyList());
    }

    public Task<Void> setValue(Object value) {
        return updateChildren(Collections.singletonMap("", value));
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Every key is a path relative to this location ("a", "/posts/x/y"); all land as one change. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        TreeStore.get().write(path, update);
        return Tasks.forResult(null);
    }

    public void runTransaction(Transaction.Handler handler) {
        TreeStore.get().transaction(this, handler);
    }
}
