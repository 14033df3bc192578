// Part of the small working replacement for the realtime database (not the real library): the one
// in-process JSON tree (copy-on-write, so snapshots never change), the mapping of app values to and
// from it, transactions, push keys, the seed file (system property stubs.database.seed) and the
// listeners, which are called on the Android main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

final class TreeStore {
    private static TreeStore instance;
    private Object root;
    private final List<Reg> regs = new ArrayList<>();

    private static final class Reg {
        final Query query;
        final Object listener; // a ValueEventListener or a ChildEventListener
        volatile boolean active = true;
        DataSnapshot last;

        Reg(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    static synchronized TreeStore get() {
        if (instance == null) (instance = new TreeStore()).root = seed();
        return instance;
    }

    static List<String> concat(List<String> base, String rel) {
        List<String> out = new ArrayList<>(base);
        for (String s : rel.split("/")) if (!s.isEmpty()) out.add(s);
        return out;
    }

    static Object getAt(Object node, List<String> path) {
        for (String s : path) node = node instanceof Map ? ((Map<?, ?>) node).get(s) : null;
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object setAt(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> copy = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<>();
        String key = path.get(i);
        Object child = setAt(copy.get(key), path, i + 1, value);
        if (child == null) copy.remove(key);
        else copy.put(key, child);
        return copy.isEmpty() ? null : copy;
    }

    /** Writes every (path relative to base, value) pair as one change. */
    void write(List<String> base, Map<String, ?> update) {
        long now = System.currentTimeMillis();
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            List<List<String>> paths = new ArrayList<>();
            Object r = root;
            for (Map.Entry<String, ?> e : update.entrySet()) {
                List<String> p = concat(base, e.getKey());
                paths.add(p);
                r = setAt(r, p, 0, toTree(e.getValue(), now));
            }
            root = r;
            changed(paths, events);
        }
        post(events);
    }

    void transaction(DatabaseReference ref, Transaction.Handler handler) {
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            DatabaseError error = null;
            boolean committed = false;
            MutableData data = new MutableData(getAt(root, ref.path));
            try {
                // The handler runs once, on the calling thread and under this store's lock,
                // against the current tree. The real library may call doTransaction several times,
                // starting from a locally cached value that can be null.
                Transaction.Result result = handler.doTransaction(data);
                if (result != null && result.data != null) {
                    root = setAt(root, ref.path, 0, result.data.tree);
                    committed = true;
                    changed(Collections.singletonList(ref.path), events);
                }
            } catch (Throwable t) {
                error = new DatabaseError("User code called from the database threw an exception: " + t);
            }
            DatabaseError e = error;
            boolean c = committed;
            DataSnapshot snap = e == null ? new DataSnapshot(ref.getKey(), getAt(root, ref.path), null) : null;
            events.add(() -> handler.onComplete(e, c, snap));
        }
        post(events);
    }

    void listen(Query query, Object listener) {
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            Reg reg = new Reg(query, listener);
            regs.add(reg);
            update(reg, events);
        }
        post(events);
    }

    void once(Query query, ValueEventListener listener) {
        DataSnapshot snap;
        synchronized (this) {
            snap = query.view(root);
        }
        post(Collections.singletonList(() -> listener.onDataChange(snap)));
    }

    synchronized void remove(Object listener) {
        for (Reg reg : regs) if (reg.listener == listener) reg.active = false;
        regs.removeIf(reg -> !reg.active);
    }

    /** Back to the seed (or empty) tree, with every listener dropped. */
    synchronized void reset() {
        for (Reg reg : regs) reg.active = false;
        regs.clear();
        root = seed();
    }

    private void changed(List<List<String>> paths, List<Runnable> events) {
        for (Reg reg : regs) {
            for (List<String> p : paths) {
                int n = Math.min(p.size(), reg.query.path.size());
                if (p.subList(0, n).equals(reg.query.path.subList(0, n))) {
                    update(reg, events);
                    break;
                }
            }
        }
    }

    /** Compares the registration's last view with the current one and queues the events. */
    private void update(Reg reg, List<Runnable> events) {
        DataSnapshot now = reg.query.view(root);
        DataSnapshot before = reg.last;
        reg.last = now;
        if (reg.listener instanceof ValueEventListener) {
            ValueEventListener l = (ValueEventListener) reg.listener;
            if (before == null || !Objects.equals(before.tree, now.tree)) {
                events.add(() -> { if (reg.active) l.onDataChange(now); });
            }
            return;
        }
        ChildEventListener l = (ChildEventListener) reg.listener;
        Map<String, Object> old = children(before);
        Map<String, Object> cur = children(now);
        for (Map.Entry<String, Object> e : old.entrySet()) {
            DataSnapshot s = new DataSnapshot(e.getKey(), e.getValue(), null);
            if (!cur.containsKey(e.getKey())) events.add(() -> { if (reg.active) l.onChildRemoved(s); });
        }
        String prev = null;
        for (Map.Entry<String, Object> e : cur.entrySet()) {
            DataSnapshot s = new DataSnapshot(e.getKey(), e.getValue(), null);
            String p = prev;
            prev = e.getKey();
            boolean added = !old.containsKey(e.getKey());
            if (added || !Objects.equals(old.get(e.getKey()), e.getValue())) {
                events.add(() -> {
                    if (!reg.active) return;
                    if (added) l.onChildAdded(s, p);
                    else l.onChildChanged(s, p);
                });
            }
        }
    }

    private static Map<String, Object> children(DataSnapshot snap) {
        Map<String, Object> out = new LinkedHashMap<>();
        if (snap != null) for (DataSnapshot c : snap.getChildren()) out.put(c.key, c.tree);
        return out;
    }

    private static void post(List<Runnable> events) {
        if (!events.isEmpty()) new Handler(Looper.getMainLooper()).post(() -> events.forEach(Runnable::run));
    }

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long lastTime;
    private static long counter;

    /** 20 characters: 8 of time (ms), 12 of a counter; keys made later sort after earlier ones. */
    static synchronized String pushKey() {
        lastTime = Math.max(lastTime, System.currentTimeMillis());
        char[] out = new char[20];
        long t = lastTime;
        long c = ++counter;
        for (int i = 7; i >= 0; i--, t >>= 6) out[i] = PUSH_CHARS.charAt((int) (t & 63));
        // The last 12 characters come from a process-wide counter. The real library fills them
        // with random characters. In both, later keys sort after earlier ones.
        for (int i = 19; i >= 8; i--, c >>= 6) out[i] = PUSH_CHARS.charAt((int) (c & 63));
        return new String(out);
    }

    private static Object seed() {
        String file = System.getProperty("stubs.database.seed");
        if (file == null || file.isEmpty()) return null;
        try (Reader r = Files.newBufferedReader(Paths.get(file))) {
            return toTree(new Gson().fromJson(r, Object.class), 0);
        } catch (Exception e) {
            System.err.println("database stand-in: cannot read seed " + file + ": " + e);
            return null;
        }
    }

    // ---------------------------------------------------------------- mapping

    /** An app value (model object, map, number...) as stored: TreeMap nodes, Long, Double, String,
     *  Boolean; ServerValue.TIMESTAMP becomes now, empty maps and nulls nothing. */
    static Object toTree(Object v, long now) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 9e18) return (long) d;
            return d;
        }
        if (v instanceof Number) return ((Number) v).longValue();
        Map<String, Object> m = new LinkedHashMap<>();
        if (v instanceof Map) {
            if ("timestamp".equals(((Map<?, ?>) v).get(".sv"))) return now;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put(String.valueOf(e.getKey()), e.getValue());
        } else {
            try {
                for (Method g : v.getClass().getMethods()) {
                    String n = g.getName();
                    // Only getX methods become stored properties. The real library's mapper also
                    // reads isX getters and public fields.
                    if (n.startsWith("get") && n.length() > 3 && g.getParameterCount() == 0
                            && !Modifier.isStatic(g.getModifiers()) && g.getDeclaringClass() != Object.class) {
                        m.put(Character.toLowerCase(n.charAt(3)) + n.substring(4), g.invoke(v));
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Cannot read " + v.getClass().getName() + ": " + e);
            }
        }
        TreeMap<String, Object> node = new TreeMap<>();
        for (Map.Entry<String, Object> e : m.entrySet()) {
            Object c = toTree(e.getValue(), now);
            if (c != null) node.put(e.getKey(), c);
        }
        return node.isEmpty() ? null : node;
    }

    /** Deep copy of a stored value with plain LinkedHashMap nodes. */
    static Object toPlain(Object tree) {
        if (!(tree instanceof Map)) return tree;
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) tree).entrySet()) out.put((String) e.getKey(), toPlain(e.getValue()));
        return out;
    }

    @SuppressWarnings("unchecked")
    static <T> T fromTree(Object tree, Class<T> type) {
        return (T) convert(tree, type);
    }

    /** A stored value as the class: a map, String, Long, Int, Double, Boolean or a model class with
     *  a no-argument constructor and setters. */
    @SuppressWarnings("unchecked")
    private static Object convert(Object v, Class<?> c) {
        if (v == null || c == Object.class) return toPlain(v);
        if (v instanceof Map) {
            if (c.isAssignableFrom(LinkedHashMap.class)) return toPlain(v);
            if (!c.isPrimitive() && !c.getName().startsWith("java.")) return toBean((Map<String, Object>) v, c);
        } else if (c == String.class) {
            // Any stored number or boolean turns into its text here. The real library throws when
            // a non-string value is read as a String.
            return String.valueOf(v);
        } else if (v instanceof Boolean && (c == Boolean.class || c == boolean.class)) {
            return v;
        } else if (v instanceof Number) {
            Number n = (Number) v;
            if (c == Long.class || c == long.class) return n.longValue();
            if (c == Integer.class || c == int.class) return n.intValue();
            if (c == Double.class || c == double.class) return n.doubleValue();
        }
        throw new DatabaseException("Failed to convert value of type " + v.getClass().getName() + " to " + c.getName());
    }

    private static Object toBean(Map<String, Object> map, Class<?> c) {
        try {
            Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            Object bean = k.newInstance();
            for (Method s : c.getMethods()) {
                String n = s.getName();
                // Only setters are filled. The real library's mapper also sets public fields.
                // Properties that are missing from the map leave the bean's defaults in place.
                if (!n.startsWith("set") || n.length() < 4 || s.getParameterCount() != 1) continue;
                Object v = convert(map.get(Character.toLowerCase(n.charAt(3)) + n.substring(4)), s.getParameterTypes()[0]);
                if (v != null) s.invoke(bean, v);
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Cannot make a " + c.getName() + ": " + e);
        }
    }
}
