// Stand-in for the realtime database's MutableData (the value a transaction handler edits);
// not the real library.
package com.google.firebase.database;

public class MutableData {
    Object tree; // stored form, never changed in place

    MutableData(Object tree) {
        this.tree = tree;
    }

    public Object getValue() {
        return TreeStore.toPlain(tree);
    }

    public <T> T getValue(Class<T> valueType) {
        return TreeStore.fromTree(tree, valueType);
    }

    public void setValue(Object value) {
        tree = TreeStore.toTree(value, System.currentTimeMillis());
    }
}
