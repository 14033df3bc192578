// Small working replacement for androidx's DataBindingUtil (the data-binding runtime is not served
// here), for hand-written binding classes. bind(root) finds the binding class by the root view's
// tag, which holds the layout name as generated layouts do: android:tag="layout/<name>_0" (the
// "layout/" prefix and a trailing "_<number>" are optional). The name is turned into the class
// com.jalsarel.mygirlfriend.databinding.<CamelCase name>Binding (card_ranking_function ->
// CardRankingFunctionBinding), which must extend ViewDataBinding and have a (View) constructor
// (any visibility); it is created by reflection. The same root gets the same binding back (kept in a
// weak map). A root without such a tag throws IllegalArgumentException, as the real one does.
package androidx.databinding;

import android.view.View;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.WeakHashMap;

public final class DataBindingUtil {
    public static final String BINDING_PACKAGE = "com.jalsarel.mygirlfriend.databinding";

    private static final Map<View, ViewDataBinding> BINDINGS = new WeakHashMap<>();

    private DataBindingUtil() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T bind(View root) {
        if (root == null) {
            throw new NullPointerException("root");
        }
        synchronized (BINDINGS) {
            ViewDataBinding existing = BINDINGS.get(root);
            if (existing != null) {
                return (T) existing;
            }
        }
        Object tag = root.getTag();
        if (!(tag instanceof String)) {
            throw new IllegalArgumentException("View is not a binding layout: its tag is " + tag
                    + ", expected \"layout/<layout name>_0\"");
        }
        String className = BINDING_PACKAGE + "." + bindingClassName((String) tag);
        try {
            Class<?> cls = Class.forName(className, true, root.getContext().getClassLoader());
            Constructor<?> ctor = cls.getDeclaredConstructor(View.class);
            ctor.setAccessible(true);
            ViewDataBinding binding = (ViewDataBinding) ctor.newInstance(root);
            synchronized (BINDINGS) {
                BINDINGS.put(root, binding);
            }
            return (T) binding;
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalArgumentException("No binding class " + className
                    + " with a (View) constructor for tag " + tag, e);
        }
    }

    /** "layout/card_ranking_function_0" -> "CardRankingFunctionBinding". */
    static String bindingClassName(String tag) {
        String name = tag;
        int slash = name.lastIndexOf('/');
        if (slash >= 0) {
            name = name.substring(slash + 1);
        }
        int us = name.lastIndexOf('_');
        if (us > 0 && us < name.length() - 1 && name.substring(us + 1).matches("\\d+")) {
            name = name.substring(0, us);
        }
        StringBuilder sb = new StringBuilder();
        boolean upper = true;
        for (char c : name.toCharArray()) {
            if (c == '_') {
                upper = true;
            } else if (upper) {
                sb.append(Character.toUpperCase(c));
                upper = false;
            } else {
                sb.append(c);
            }
        }
        return sb.append("Binding").toString();
    }
}
