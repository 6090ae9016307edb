/*
 * Stand-in for the data-binding runtime 3.x (android.databinding.ViewDataBinding), which is not served: the base of
 * the generated binding classes (ChangepwdBinding). It finds the bound views of a layout (mapBindings: the root by
 * its "layout/..." tag, others by their "binding_N" tag or their id) and runs the binding's executeBindings on the
 * main thread after a change (requestRebind).
 */
package android.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class ViewDataBinding {
    protected static final class IncludedLayouts {
    }

    private static final Map<View, ViewDataBinding> bindingsByRoot = new WeakHashMap<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private boolean rebindRequested;
    private final Runnable rebind = new Runnable() {
        public void run() {
            rebindRequested = false;
            if (hasPendingBindings()) executeBindings();
        }
    };

    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
    }

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    protected abstract void executeBindings();

    protected void requestRebind() {
        if (rebindRequested) return;
        rebindRequested = true;
        handler.post(rebind);
    }

    protected void setRootTag(View view) {
        bindingsByRoot.put(view, this);
    }

    static ViewDataBinding getBinding(View root) {
        return bindingsByRoot.get(root);
    }

    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
                                          IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(root, bindings, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds, boolean isRoot) {
        String tag = view.getTag() instanceof String ? (String) view.getTag() : null;
        int index = -1;
        if (isRoot && tag != null && tag.startsWith("layout")) index = Integer.parseInt(tag.substring(tag.lastIndexOf('_') + 1));
        else if (tag != null && tag.startsWith("binding_")) index = Integer.parseInt(tag.substring("binding_".length()));
        else if (viewsWithIds != null && view.getId() != View.NO_ID) index = viewsWithIds.get(view.getId(), -1);
        if (index >= 0 && index < bindings.length && bindings[index] == null) bindings[index] = view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) mapBindings(group.getChildAt(i), bindings, viewsWithIds, false);
        }
    }
}
