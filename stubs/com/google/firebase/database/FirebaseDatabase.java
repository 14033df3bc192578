// Small working replacement for the realtime database's entry point, over one in-process JSON tree
// (not the real library). The tree starts empty, or from the JSON file that the system property
// stubs.database.seed names (read at the first getInstance()).
package com.google.firebase.database;

import java.util.Collections;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        TreeStore.get();
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return getReference("");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(TreeStore.concat(Collections.emptyList(), path));
    }

    /** Puts the tree back to the seed (or empty) and drops every listener; for tests. */
    public void reset() {
        TreeStore.get().reset();
    }
}
