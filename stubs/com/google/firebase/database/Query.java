// Part of the small working replacement for the realtime database over an in-process tree (not the
// real library): a read of a path, optionally ordered by a child's value, with value and child listeners.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {
    final List<String> path;
    private final List<String> orderChild; // null: key order

    Query(List<String> path, List<String> orderChild) {
        this.path = path;
        this.orderChild = orderChild;
    }

    public Query orderByChild(String childPath) {
        return new Query(path, TreeStore.concat(new ArrayList<>(), childPath));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        TreeStore.get().listen(this, listener);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        TreeStore.get().listen(this, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        TreeStore.get().once(this, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        TreeStore.get().remove(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        TreeStore.get().remove(listener);
    }

    /** What this query sees of the tree; ordered children are sorted by their child's value, then key. */
    DataSnapshot view(Object root) {
        Object node = TreeStore.getAt(root, path);
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        if (orderChild == null || !(node instanceof Map)) return new DataSnapshot(key, node, null);
        Map<?, ?> map = (Map<?, ?>) node;
        List<String> keys = new ArrayList<>();
        for (Object k : map.keySet()) keys.add((String) k);
        keys.sort(Comparator.comparing((String k) -> TreeStore.getAt(map.get(k), orderChild), Query::compare)
                .thenComparing(k -> k));
        return new DataSnapshot(key, node, keys);
    }

    /** null, then false, true, then numbers, then strings, then objects. */
    private static int compare(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) return ra - rb;
        if (ra == 3) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return ra == 4 ? ((String) a).compareTo((String) b) : 0;
    }

    private static int rank(Object v) {
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        return v == null ? 0 : v instanceof Number ? 3 : v instanceof String ? 4 : 5;
    }
}
