/*
 * Stands in for androidx.databinding's runtime (databinding-runtime, an AAR that is not served):
 * the base of the app's bindings, holding the root view and running the binding when a variable
 * changes.
 */
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding extends BaseObservable {
    private final View root;
    protected final DataBindingComponent mBindingComponent;

    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        this.mBindingComponent = bindingComponent;
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    /**
     * Writes the variables' values into the views.
     */
    protected abstract void executeBindings();

    /**
     * Binds at once (the runtime would wait for the next frame).
     */
    public void executePendingBindings() {
        executeBindings();
    }

    /**
     * A variable changed: bind it now.
     */
    protected void requestRebind() {
        executeBindings();
    }

    public abstract boolean setVariable(int variableId, Object value);
}
