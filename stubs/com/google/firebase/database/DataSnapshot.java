// Part of the small working replacement for the realtime database over an in-process tree (not the
// real library): an unchanging copy of the data at a location, read as plain values or model classes.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object tree;
    private final List<String> order; // children order of a query's result; null: key order

    DataSnapshot(DatabaseReference ref, Object tree, List<String> order) {
        this.ref = ref;
        this.tree = tree;
        this.order = order;
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public String getKey() {
        return ref.getKey();
    }

    public boolean exists() {
        return tree != null;
    }

    /** Plain Map / List / Long / Double / String / Boolean, or null when there is nothing here. */
    public Object getValue() {
        return ValueMapper.toPlain(tree);
    }

    public <T> T getValue(Class<T> valueType) {
        return ValueMapper.fromTree(tree, valueType);
    }

    public DataSnapshot child(String path) {
        List<String> p = TreeStore.parsePath(path);
        return new DataSnapshot(ref.child(path), TreeStore.getAt(tree, p), null);
    }

    public boolean hasChild(String path) {
        return TreeStore.getAt(tree, TreeStore.parsePath(path)) != null;
    }

    public boolean hasChildren() {
        return tree instanceof Map && !((Map<?, ?>) tree).isEmpty();
    }

    public long getChildrenCount() {
        return tree instanceof Map ? ((Map<?, ?>) tree).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (!(tree instanceof Map)) return out;
        Map<?, ?> map = (Map<?, ?>) tree;
        if (order != null) {
            for (String k : order) out.add(new DataSnapshot(ref.child(k), map.get(k), null));
        } else {
            for (Map.Entry<?, ?> e : map.entrySet()) {
                String k = (String) e.getKey();
                out.add(new DataSnapshot(ref.child(k), e.getValue(), null));
            }
        }
        return out;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + tree + " }";
    }
}
