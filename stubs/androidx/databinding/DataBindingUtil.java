// Small working replacement for androidx's DataBindingUtil, for hand-written binding classes.
// bind(root) reads the layout name from the root's tag, as generated layouts set it
// (android:tag="layout/card_ranking_function_0"), and creates by reflection
// com.jalsarel.mygirlfriend.databinding.CardRankingFunctionBinding(View). No such tag or class:
// IllegalArgumentException.
package androidx.databinding;

import android.view.View;

import java.lang.reflect.Constructor;

public final class DataBindingUtil {
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T bind(View root) {
        String name = String.valueOf(root.getTag()).replaceAll("^layout/|_\\d+$", "");
        StringBuilder cls = new StringBuilder("com.jalsarel.mygirlfriend.databinding.");
        for (String part : name.split("_")) if (!part.isEmpty()) cls.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        try {
            Constructor<?> c = Class.forName(cls + "Binding").getDeclaredConstructor(View.class);
            c.setAccessible(true);
            return (T) c.newInstance(root);
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalArgumentException("View is not a binding layout: tag " + root.getTag(), e);
        }
    }
}
