/*
 * Stand-in for the data-binding runtime 3.x (android.databinding.DataBinderMapper), which is not served: maps a
 * layout to its binding class. The app's DataBinderMapperImpl is the generated one; DataBindingUtil asks it.
 */
package android.databinding;

import android.view.View;

public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId);
}
