// Small working replacement for the base of androidx data-binding classes: holds the root view;
// executePendingBindings() runs the subclass's executeBindings().
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    protected void executeBindings() {
    }

    public void executePendingBindings() {
        executeBindings();
    }
}
