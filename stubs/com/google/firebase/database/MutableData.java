// Stand-in for the realtime database's MutableData (the value a transaction handler edits);
// not the real library.
package com.google.firebase.database;

public class MutableData {
    private final String key;
    Object tree; // normalized tree value, never mutated in place

    MutableData(String key, Object tree) {
        this.key = key;
        this.tree = tree;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return ValueMapper.toPlain(tree);
    }

    public <T> T getValue(Class<T> valueType) {
        return ValueMapper.fromTree(tree, valueType);
    }

    public void setValue(Object value) {
        this.tree = ValueMapper.toTree(value, System.currentTimeMillis());
    }

    public boolean hasChildren() {
        return tree instanceof java.util.Map;
    }

    public long getChildrenCount() {
        return tree instanceof java.util.Map ? ((java.util.Map<?, ?>) tree).size() : 0;
    }

    @Override
    public String toString() {
        return "MutableData { key = " + key + ", value = " + tree + " }";
    }
}
