// Small working replacement for the base class of androidx data-binding classes (the runtime is
// not served here). A binding holds its root view; subclasses (hand-written bindings such as
// com.jalsarel.mygirlfriend.databinding.CardRankingFunctionBinding) copy their variables into the
// views in executeBindings(), which executePendingBindings() runs.
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    /** The constructor shape of generated bindings; bindingComponent and the count are unused. */
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this(root);
    }

    public View getRoot() {
        return root;
    }

    /** Copies the binding's variables into its views; does nothing unless a subclass overrides it. */
    protected void executeBindings() {
    }

    /** Runs the pending bindings now (here: executeBindings()). */
    public void executePendingBindings() {
        executeBindings();
    }
}
