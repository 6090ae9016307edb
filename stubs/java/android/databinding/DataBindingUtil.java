/*
 * Stand-in for the data-binding runtime 3.x (android.databinding.DataBindingUtil), which is not served: sets an
 * activity's content to a layout and gives the layout's binding, made by the app's generated DataBinderMapperImpl.
 */
package android.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {
    private static final DataBinderMapper mapper = new DataBinderMapperImpl();

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        View root = content.getChildAt(content.getChildCount() - 1);
        ViewDataBinding binding = ViewDataBinding.getBinding(root);
        if (binding == null) binding = mapper.getDataBinder(null, root, layoutId);
        return (T) binding;
    }
}
