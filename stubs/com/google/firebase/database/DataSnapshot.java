// Part of the small working replacement for the realtime database over an in-process tree (not the
// real library): an unchanging copy of the data at a location, read as plain values or model classes.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    final String key;
    final Object tree;
    private final List<String> order; // children order of a query's result; null: key order

    DataSnapshot(String key, Object tree, List<String> order) {
        this.key = key;
        this.tree = tree;
        this.order = order;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return tree != null;
    }

    /** Plain Map / Long / Double / String / Boolean, or null when there is nothing here. */
    public Object getValue() {
        return TreeStore.toPlain(tree);
    }

    public <T> T getValue(Class<T> valueType) {
        return TreeStore.fromTree(tree, valueType);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (!(tree instanceof Map)) return out;
        Map<?, ?> map = (Map<?, ?>) tree;
        for (Object k : order != null ? order : (Collection<?>) map.keySet()) {
            out.add(new DataSnapshot((String) k, map.get(k), null));
        }
        return out;
    }
}
