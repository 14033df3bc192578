// Part of the small working replacement for the realtime database over an in-process tree (not the
// real library): converts app values (model objects, maps, lists, numbers) to the stored JSON-like
// tree and back (plain Map/List/Long/Double/String/Boolean, or model classes by reflection).
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class ValueMapper {
    private ValueMapper() {
    }

    /** Key order of the tree: keys that are 32-bit integers first (numerically), then the rest. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            if (a.equals(b)) return 0;
            Integer ia = intKey(a);
            Integer ib = intKey(b);
            if (ia != null && ib != null) {
                int c = Integer.compare(ia, ib);
                return c != 0 ? c : Integer.compare(a.length(), b.length());
            }
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    static Integer intKey(String s) {
        int n = s.length();
        if (n == 0 || n > 11) return null;
        int i = s.charAt(0) == '-' ? 1 : 0;
        if (i == n) return null;
        if (s.charAt(i) == '0' && (n - i > 1 || i == 1)) return null;
        for (int j = i; j < n; j++) {
            char c = s.charAt(j);
            if (c < '0' || c > '9') return null;
        }
        long v = Long.parseLong(s);
        if (v < Integer.MIN_VALUE || v > Integer.MAX_VALUE) return null;
        return (int) v;
    }

    static TreeMap<String, Object> newNode() {
        return new TreeMap<>(KEY_ORDER);
    }

    // ---------------------------------------------------------------- writing

    /** Converts any app value into the stored tree form; ServerValue.TIMESTAMP becomes {@code now}. */
    static Object toTree(Object value, long now) {
        return toTree(value, now, 0);
    }

    private static Object toTree(Object value, long now, int depth) {
        if (depth > 64) {
            throw new DatabaseException("Value nests too deeply (a cycle?)");
        }
        if (value == null) return null;
        if (value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Character) return value.toString();
        if (value instanceof Number) return normalizeNumber((Number) value);
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) {
                return now;
            }
            TreeMap<String, Object> node = newNode();
            for (Map.Entry<?, ?> e : map.entrySet()) {
                String key = String.valueOf(e.getKey());
                Object child = toTree(e.getValue(), now, depth + 1);
                if (child != null) node.put(key, child);
            }
            return node.isEmpty() ? null : node;
        }
        if (value instanceof Collection) {
            TreeMap<String, Object> node = newNode();
            int i = 0;
            for (Object item : (Collection<?>) value) {
                Object child = toTree(item, now, depth + 1);
                if (child != null) node.put(String.valueOf(i), child);
                i++;
            }
            return node.isEmpty() ? null : node;
        }
        if (value.getClass().isArray()) {
            TreeMap<String, Object> node = newNode();
            int n = java.lang.reflect.Array.getLength(value);
            for (int i = 0; i < n; i++) {
                Object child = toTree(java.lang.reflect.Array.get(value, i), now, depth + 1);
                if (child != null) node.put(String.valueOf(i), child);
            }
            return node.isEmpty() ? null : node;
        }
        if (value instanceof DataSnapshot || value instanceof MutableData) {
            throw new DatabaseException("Cannot store a " + value.getClass().getSimpleName());
        }
        return beanToTree(value, now, depth);
    }

    static Object normalizeNumber(Number n) {
        if (n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte) {
            return n.longValue();
        }
        double d = n.doubleValue();
        if (!Double.isNaN(d) && !Double.isInfinite(d) && d == Math.rint(d)
                && Math.abs(d) < 9.2e18) {
            return (long) d;
        }
        return d;
    }

    private static Object beanToTree(Object bean, long now, int depth) {
        Class<?> cls = bean.getClass();
        TreeMap<String, Object> node = newNode();
        Set<String> seen = new HashSet<>();
        for (Method m : cls.getMethods()) {
            String name = getterProperty(m);
            if (name == null || !seen.add(name)) continue;
            Object v;
            try {
                m.setAccessible(true);
                v = m.invoke(bean);
            } catch (Exception e) {
                throw new DatabaseException("Could not read property " + name + " of " + cls.getName(), e);
            }
            Object child = toTree(v, now, depth + 1);
            if (child != null) node.put(name, child);
        }
        for (Field f : cls.getFields()) {
            int mod = f.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) continue;
            if (!seen.add(f.getName())) continue;
            try {
                Object child = toTree(f.get(bean), now, depth + 1);
                if (child != null) node.put(f.getName(), child);
            } catch (IllegalAccessException e) {
                throw new DatabaseException("Could not read field " + f.getName(), e);
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static String getterProperty(Method m) {
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0) return null;
        if (m.isBridge() || m.isSynthetic() || m.getDeclaringClass() == Object.class) return null;
        Class<?> rt = m.getReturnType();
        if (rt == void.class) return null;
        String n = m.getName();
        String rest;
        if (n.startsWith("get") && n.length() > 3 && !Character.isLowerCase(n.charAt(3))) {
            rest = n.substring(3);
        } else if (n.startsWith("is") && n.length() > 2 && !Character.isLowerCase(n.charAt(2))
                && (rt == boolean.class || rt == Boolean.class)) {
            rest = n.substring(2);
        } else {
            return null;
        }
        if (rest.equals("Class")) return null;
        return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
    }

    // ---------------------------------------------------------------- reading

    /** Deep copy of a tree value as plain Map/List/Long/Double/String/Boolean. */
    static Object toPlain(Object tree) {
        if (!(tree instanceof Map)) return tree;
        Map<?, ?> map = (Map<?, ?>) tree;
        int max = -1;
        boolean arrayLike = !map.isEmpty();
        for (Object k : map.keySet()) {
            Integer i = intKey((String) k);
            if (i == null || i < 0) {
                arrayLike = false;
                break;
            }
            max = Math.max(max, i);
        }
        if (arrayLike && max < 2 * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(null);
            for (Map.Entry<?, ?> e : map.entrySet()) {
                list.set(intKey((String) e.getKey()), toPlain(e.getValue()));
            }
            return list;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            out.put((String) e.getKey(), toPlain(e.getValue()));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    static <T> T fromTree(Object tree, Class<T> type) {
        if (tree == null) return null;
        Object v = convert(tree, type);
        if (type.isPrimitive()) return (T) v;
        return type.cast(v);
    }

    private static Class<?> rawClass(Type t) {
        if (t instanceof Class) return (Class<?>) t;
        if (t instanceof ParameterizedType) return rawClass(((ParameterizedType) t).getRawType());
        if (t instanceof WildcardType) {
            Type[] ub = ((WildcardType) t).getUpperBounds();
            return ub.length > 0 ? rawClass(ub[0]) : Object.class;
        }
        return Object.class;
    }

    private static Type typeArg(Type t, int i) {
        if (t instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) t).getActualTypeArguments();
            if (i < args.length) return args[i];
        }
        return Object.class;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(Object v, Type type) {
        if (v == null) return null;
        Class<?> raw = rawClass(type);
        if (raw == Object.class) return toPlain(v);
        if (raw == String.class) {
            if (v instanceof Map) throw mismatch(v, raw);
            return String.valueOf(v);
        }
        if (raw == Boolean.class || raw == boolean.class) {
            if (v instanceof Boolean) return v;
            if (v instanceof String) return Boolean.parseBoolean((String) v);
            throw mismatch(v, raw);
        }
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw)) {
            Number n;
            if (v instanceof Number) {
                n = (Number) v;
            } else if (v instanceof String) {
                try {
                    n = Double.parseDouble((String) v);
                } catch (NumberFormatException e) {
                    throw mismatch(v, raw);
                }
            } else {
                throw mismatch(v, raw);
            }
            if (raw == Long.class || raw == long.class) return n.longValue();
            if (raw == Integer.class || raw == int.class) return n.intValue();
            if (raw == Double.class || raw == double.class) return n.doubleValue();
            if (raw == Float.class || raw == float.class) return n.floatValue();
            if (raw == Short.class || raw == short.class) return n.shortValue();
            if (raw == Byte.class || raw == byte.class) return n.byteValue();
            if (raw == Number.class) return n;
            throw mismatch(v, raw);
        }
        if (raw == Character.class || raw == char.class) {
            String s = String.valueOf(v);
            return s.isEmpty() ? null : s.charAt(0);
        }
        if (raw.isEnum()) {
            return Enum.valueOf((Class<Enum>) raw, String.valueOf(v));
        }
        if (Map.class.isAssignableFrom(raw)) {
            if (!(v instanceof Map)) throw mismatch(v, raw);
            Type vt = typeArg(type, 1);
            Map<String, Object> out = raw.isAssignableFrom(LinkedHashMap.class)
                    ? new LinkedHashMap<>() : newNode();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                out.put(e.getKey(), convert(e.getValue(), vt));
            }
            return out;
        }
        if (Collection.class.isAssignableFrom(raw)) {
            Type et = typeArg(type, 0);
            Collection<Object> out = raw.isAssignableFrom(ArrayList.class)
                    ? new ArrayList<>() : new java.util.LinkedHashSet<>();
            if (!(v instanceof Map)) throw mismatch(v, raw);
            for (Object item : ((Map<String, Object>) v).values()) out.add(convert(item, et));
            return out;
        }
        if (!(v instanceof Map)) throw mismatch(v, raw);
        return mapToBean((Map<String, Object>) v, raw);
    }

    private static DatabaseException mismatch(Object v, Class<?> raw) {
        return new DatabaseException("Failed to convert value of type " + v.getClass().getName()
                + " to " + raw.getName());
    }

    private static Object mapToBean(Map<String, Object> map, Class<?> cls) {
        Object bean;
        try {
            Constructor<?> c = cls.getDeclaredConstructor();
            c.setAccessible(true);
            bean = c.newInstance();
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + cls.getName()
                    + " does not define a no-argument constructor.");
        } catch (Exception e) {
            throw new DatabaseException("Could not create " + cls.getName(), e);
        }
        for (Map.Entry<String, Object> e : map.entrySet()) {
            setProperty(bean, cls, e.getKey(), e.getValue());
        }
        return bean;
    }

    private static void setProperty(Object bean, Class<?> cls, String key, Object treeValue) {
        String cap = Character.toUpperCase(key.charAt(0)) + key.substring(1);
        Method setter = findSetter(cls, "set" + cap);
        if (setter == null && key.startsWith("is") && key.length() > 2) {
            setter = findSetter(cls, "set" + key.substring(2));
        }
        try {
            if (setter != null) {
                Type t = setter.getGenericParameterTypes()[0];
                Object v = convert(treeValue, t);
                if (v == null && setter.getParameterTypes()[0].isPrimitive()) return;
                setter.setAccessible(true);
                setter.invoke(bean, v);
                return;
            }
            Field f = findField(cls, key);
            if (f == null) f = findField(cls, "is" + cap);
            if (f == null) return; // unknown keys are ignored
            Object v = convert(treeValue, f.getGenericType());
            if (v == null && f.getType().isPrimitive()) return;
            f.setAccessible(true);
            f.set(bean, v);
        } catch (DatabaseException e) {
            throw e;
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new DatabaseException("Setter for " + key + " of " + cls.getName() + " threw", e.getCause());
        } catch (Exception e) {
            throw new DatabaseException("Could not set " + key + " of " + cls.getName(), e);
        }
    }

    private static Method findSetter(Class<?> cls, String name) {
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == 1
                    && !Modifier.isStatic(m.getModifiers()) && !m.isBridge()) {
                return m;
            }
        }
        return null;
    }

    private static Field findField(Class<?> cls, String name) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || Modifier.isFinal(mod)) return null;
                return f;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        return null;
    }
}
