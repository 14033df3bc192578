// Part of the small working replacement for the realtime database over an in-process tree (not the
// real library): a read of a path, optionally ordered (by key, by a child's value, by value) and
// limited to the first or last n children, with value and child listeners.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    static final int ORDER_DEFAULT = 0;
    static final int ORDER_KEY = 1;
    static final int ORDER_CHILD = 2;
    static final int ORDER_VALUE = 3;

    final List<String> path;
    final int orderBy;
    final List<String> orderChild;
    final int limit;
    final boolean limitLast;

    Query(List<String> path, int orderBy, List<String> orderChild, int limit, boolean limitLast) {
        this.path = Collections.unmodifiableList(new ArrayList<>(path));
        this.orderBy = orderBy;
        this.orderChild = orderChild;
        this.limit = limit;
        this.limitLast = limitLast;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    public Query orderByChild(String childPath) {
        if (childPath == null) throw new NullPointerException("Key can't be null");
        return new Query(path, ORDER_CHILD, TreeStore.parsePath(childPath), limit, limitLast);
    }

    public Query orderByKey() {
        return new Query(path, ORDER_KEY, null, limit, limitLast);
    }

    public Query orderByValue() {
        return new Query(path, ORDER_VALUE, null, limit, limitLast);
    }

    public Query limitToFirst(int n) {
        if (n <= 0) throw new IllegalArgumentException("Limit must be a positive integer!");
        return new Query(path, orderBy, orderChild, n, false);
    }

    public Query limitToLast(int n) {
        if (n <= 0) throw new IllegalArgumentException("Limit must be a positive integer!");
        return new Query(path, orderBy, orderChild, n, true);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        TreeStore.get().addValueListener(this, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        TreeStore.get().singleValue(this, listener);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        TreeStore.get().addChildListener(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        TreeStore.get().removeListener(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        TreeStore.get().removeListener(listener);
    }

    // ---------------------------------------------------------------- views

    /** What this query sees of a tree: the value, and the order of its children when filtered. */
    static final class View {
        final Object value;
        final List<String> order; // null: the node's own key order

        View(Object value, List<String> order) {
            this.value = value;
            this.order = order;
        }

        Map<String, Object> children() {
            Map<String, Object> out = new LinkedHashMap<>();
            if (!(value instanceof Map)) return out;
            Map<?, ?> map = (Map<?, ?>) value;
            if (order != null) {
                for (String k : order) out.put(k, map.get(k));
            } else {
                for (Map.Entry<?, ?> e : map.entrySet()) out.put((String) e.getKey(), e.getValue());
            }
            return out;
        }
    }

    View view(Object root) {
        Object node = TreeStore.getAt(root, path);
        if ((orderBy == ORDER_DEFAULT && limit == 0) || !(node instanceof Map)) {
            return new View(node, null);
        }
        final Map<?, ?> map = (Map<?, ?>) node;
        List<String> keys = new ArrayList<>();
        for (Object k : map.keySet()) keys.add((String) k);
        if (orderBy == ORDER_CHILD || orderBy == ORDER_VALUE) {
            Collections.sort(keys, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    int c = compareValues(indexValue(map.get(a)), indexValue(map.get(b)));
                    return c != 0 ? c : ValueMapper.KEY_ORDER.compare(a, b);
                }
            });
        }
        if (limit > 0 && keys.size() > limit) {
            keys = limitLast ? keys.subList(keys.size() - limit, keys.size()) : keys.subList(0, limit);
        }
        Map<String, Object> value = new LinkedHashMap<>();
        for (String k : keys) value.put(k, map.get(k));
        return new View(value.isEmpty() ? null : value, Collections.unmodifiableList(new ArrayList<>(keys)));
    }

    private Object indexValue(Object child) {
        return orderBy == ORDER_VALUE ? child : TreeStore.getAt(child, orderChild);
    }

    /** null, then false, true, then numbers, then strings, then objects. */
    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return ((Boolean) v) ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    static int compareValues(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (ra == 3) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (ra == 4) return ((String) a).compareTo((String) b);
        return 0;
    }

    @Override
    public String toString() {
        return "Query(" + getRef() + ")";
    }
}
