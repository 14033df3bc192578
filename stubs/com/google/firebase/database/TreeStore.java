// Part of the small working replacement for the realtime database (not the real library): the one
// in-process JSON tree, its writes (copy-on-write, so snapshots never change), transactions, push
// keys, the seed file (system property stubs.database.seed) and the listeners, which are called on
// the Android main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

final class TreeStore {
    static final String SEED_PROPERTY = "stubs.database.seed";

    private static TreeStore instance;

    static synchronized TreeStore get() {
        if (instance == null) {
            instance = new TreeStore();
            instance.root = loadSeed();
        }
        return instance;
    }

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private static final class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        volatile boolean active = true;
        boolean delivered;
        Query.View last;

        Registration(Query query, ValueEventListener v, ChildEventListener c) {
            this.query = query;
            this.valueListener = v;
            this.childListener = c;
        }
    }

    // ---------------------------------------------------------------- paths

    static List<String> parsePath(String path) {
        List<String> out = new ArrayList<>();
        if (path == null) return out;
        for (String seg : path.split("/")) {
            if (seg.isEmpty()) continue;
            for (char c : new char[] {'.', '#', '$', '[', ']'}) {
                if (seg.indexOf(c) >= 0) {
                    throw new DatabaseException("Invalid path: '" + path
                            + "'. Paths must not contain '.', '#', '$', '[', or ']'");
                }
            }
            out.add(seg);
        }
        return out;
    }

    static List<String> concat(List<String> a, List<String> b) {
        List<String> out = new ArrayList<>(a);
        out.addAll(b);
        return Collections.unmodifiableList(out);
    }

    static Object getAt(Object node, List<String> path) {
        for (String seg : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(seg);
        }
        return node;
    }

    private static Object setAt(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        Map<String, Object> copy = ValueMapper.newNode();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                copy.put((String) e.getKey(), e.getValue());
            }
        }
        String key = path.get(i);
        Object child = setAt(copy.get(key), path, i + 1, value);
        if (child == null) copy.remove(key);
        else copy.put(key, child);
        return copy.isEmpty() ? null : copy;
    }

    private static boolean related(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        for (int i = 0; i < n; i++) {
            if (!a.get(i).equals(b.get(i))) return false;
        }
        return true;
    }

    // ---------------------------------------------------------------- reads and writes

    synchronized Object read(List<String> path) {
        return getAt(root, path);
    }

    /** Applies all (path, tree value) pairs as one change and notifies the listeners once. */
    void write(Map<List<String>, Object> updates) {
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            Object newRoot = root;
            for (Map.Entry<List<String>, Object> e : updates.entrySet()) {
                newRoot = setAt(newRoot, e.getKey(), 0, e.getValue());
            }
            root = newRoot;
            collectEvents(new ArrayList<>(updates.keySet()), events);
        }
        post(events);
    }

    void runTransaction(final DatabaseReference ref, final Transaction.Handler handler) {
        final List<String> path = ref.path;
        DatabaseError error = null;
        boolean committed = false;
        for (int attempt = 0; attempt < 25; attempt++) {
            Object current = read(path);
            MutableData data = new MutableData(ref.getKey(), current);
            Transaction.Result result;
            try {
                result = handler.doTransaction(data);
            } catch (Throwable t) {
                error = DatabaseError.fromException(t);
                break;
            }
            if (result == null || !result.success) break;
            Object newValue = result.data != null ? result.data.tree : data.tree;
            List<Runnable> events = new ArrayList<>();
            synchronized (this) {
                if (getAt(root, path) != current) continue; // changed meanwhile: run again
                root = setAt(root, path, 0, newValue);
                collectEvents(Collections.singletonList(path), events);
            }
            post(events);
            committed = true;
            break;
        }
        final DatabaseError finalError = error;
        final boolean finalCommitted = committed;
        final DataSnapshot snapshot = finalError == null ? new DataSnapshot(ref, read(path), null) : null;
        post(Collections.<Runnable>singletonList(new Runnable() {
            @Override
            public void run() {
                handler.onComplete(finalError, finalCommitted, snapshot);
            }
        }));
    }

    // ---------------------------------------------------------------- listeners

    void addValueListener(Query query, ValueEventListener listener) {
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            Registration reg = new Registration(query, listener, null);
            registrations.add(reg);
            update(reg, events);
        }
        post(events);
    }

    void addChildListener(Query query, ChildEventListener listener) {
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            Registration reg = new Registration(query, null, listener);
            registrations.add(reg);
            update(reg, events);
        }
        post(events);
    }

    void singleValue(final Query query, final ValueEventListener listener) {
        final Query.View view;
        synchronized (this) {
            view = query.view(root);
        }
        post(Collections.<Runnable>singletonList(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(new DataSnapshot(query.getRef(), view.value, view.order));
            }
        }));
    }

    synchronized void removeListener(Object listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration reg = registrations.get(i);
            if (reg.valueListener == listener || reg.childListener == listener) {
                reg.active = false;
                registrations.remove(i);
            }
        }
    }

    /** Back to the seed (or empty) tree, with every listener dropped. */
    synchronized void reset() {
        for (Registration reg : registrations) reg.active = false;
        registrations.clear();
        root = loadSeed();
    }

    private void collectEvents(List<List<String>> changed, List<Runnable> events) {
        for (Registration reg : new ArrayList<>(registrations)) {
            boolean hit = false;
            for (List<String> p : changed) {
                if (related(p, reg.query.path)) {
                    hit = true;
                    break;
                }
            }
            if (hit) update(reg, events);
        }
    }

    /** Compares the registration's last view with the current one and queues the events. */
    private void update(final Registration reg, List<Runnable> events) {
        final Query.View now = reg.query.view(root);
        final Query.View before = reg.last;
        final DatabaseReference ref = reg.query.getRef();
        reg.last = now;
        if (reg.valueListener != null) {
            if (reg.delivered && before != null && Objects.equals(before.value, now.value)) return;
            reg.delivered = true;
            final DataSnapshot snap = new DataSnapshot(ref, now.value, now.order);
            events.add(new Runnable() {
                @Override
                public void run() {
                    if (reg.active) reg.valueListener.onDataChange(snap);
                }
            });
            return;
        }
        final ChildEventListener l = reg.childListener;
        Map<String, Object> old = before == null ? Collections.<String, Object>emptyMap() : before.children();
        Map<String, Object> cur = now.children();
        for (final Map.Entry<String, Object> e : old.entrySet()) {
            if (!cur.containsKey(e.getKey())) {
                final DataSnapshot snap = new DataSnapshot(ref.child(e.getKey()), e.getValue(), null);
                events.add(new Runnable() {
                    @Override
                    public void run() {
                        if (reg.active) l.onChildRemoved(snap);
                    }
                });
            }
        }
        String prev = null;
        for (Map.Entry<String, Object> e : cur.entrySet()) {
            final String key = e.getKey();
            final String prevKey = prev;
            prev = key;
            final DataSnapshot snap = new DataSnapshot(ref.child(key), e.getValue(), null);
            if (!old.containsKey(key)) {
                events.add(new Runnable() {
                    @Override
                    public void run() {
                        if (reg.active) l.onChildAdded(snap, prevKey);
                    }
                });
            } else if (!Objects.equals(old.get(key), e.getValue())) {
                events.add(new Runnable() {
                    @Override
                    public void run() {
                        if (reg.active) l.onChildChanged(snap, prevKey);
                    }
                });
            }
        }
    }

    private static void post(final List<Runnable> events) {
        if (events.isEmpty()) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Runnable r : events) r.run();
            }
        });
    }

    // ---------------------------------------------------------------- push keys

    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static long lastPushTime = -1;
    private static final int[] lastRandom = new int[12];

    /** 20 characters: 8 of time (ms), 12 random; keys made later sort after earlier ones. */
    static synchronized String nextPushKey() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        boolean sameTime = now == lastPushTime;
        lastPushTime = now;
        char[] out = new char[20];
        long t = now;
        for (int i = 7; i >= 0; i--) {
            out[i] = PUSH_CHARS.charAt((int) (t % 64));
            t /= 64;
        }
        if (!sameTime) {
            for (int i = 0; i < 12; i++) lastRandom[i] = RANDOM.nextInt(64);
        } else {
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) {
                lastRandom[i] = 0;
                i--;
            }
            if (i >= 0) lastRandom[i]++;
        }
        for (int i = 0; i < 12; i++) out[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        return new String(out);
    }

    // ---------------------------------------------------------------- seed

    private static Object loadSeed() {
        String file = System.getProperty(SEED_PROPERTY);
        if (file == null || file.isEmpty()) return null;
        File f = new File(file);
        if (!f.isFile()) {
            System.err.println("database stand-in: seed file not found: " + f.getAbsolutePath());
            return null;
        }
        try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
            @SuppressWarnings("deprecation")
            JsonElement json = new JsonParser().parse(r);
            return ValueMapper.toTree(fromJson(json), System.currentTimeMillis());
        } catch (Exception e) {
            System.err.println("database stand-in: cannot read seed " + f + ": " + e);
            return null;
        }
    }

    private static Object fromJson(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonObject()) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> c : ((JsonObject) e).entrySet()) {
                m.put(c.getKey(), fromJson(c.getValue()));
            }
            return m;
        }
        if (e.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            for (JsonElement c : (JsonArray) e) l.add(fromJson(c));
            return l;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isString()) return p.getAsString();
        String s = p.getAsString();
        if (s.contains(".") || s.contains("e") || s.contains("E")) return Double.parseDouble(s);
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException ex) {
            return Double.parseDouble(s);
        }
    }
}
