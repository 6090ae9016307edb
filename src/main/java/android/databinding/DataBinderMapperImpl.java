/*
 * Maps layout ids and view tags to binding objects, and numeric ids to names, for the single
 * changepwd layout. getDataBinder and getLayoutId both depend on the same tag string, so a change
 * to it must be made in both places.
 */
package android.databinding;

import android.view.View;

import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.databinding.ChangepwdBinding;

class DataBinderMapperImpl extends DataBinderMapper {
    public DataBinderMapperImpl() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        switch(layoutId) {
        case R.layout.changepwd:
            Object tag = view.getTag();
            // The root view's tag decides which binding to build; a missing tag or any other tag
            // fails instead of returning null.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            } else if("layout/changepwd_0".equals(tag)) {
                return new ChangepwdBinding(component, view);
            } else {
                throw new IllegalArgumentException("The tag for changepwd is invalid. Received: " + tag);
            }
        default:
            // Unknown layout ids yield null rather than an exception.
            return null;
        }
    }

    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    public int getLayoutId(String tag) {
        if(tag == null) {
            return 0;
        } else {
            return !tag.equals("layout/changepwd_0")?0:R.layout.changepwd;
        }
    }

    public String convertBrIdToString(int id) {
        // Id 1 gives "changePasswordHandler"; ids outside 0 to 11 give null.
        return id >= 0 && id < InnerBrLookup.sKeys.length?InnerBrLookup.sKeys[id]:null;
    }

    private static class InnerBrLookup {
        /**
         * Array position is the numeric id, so reordering entries changes every mapping.
         */
        static String[] sKeys = new String[]{"_all", "changePasswordHandler", "changePasswordVo", "confirmPassword", "email", "firstname", "image", "lastname", "loginEmail", "newPassword", "oldPassword", "phone"};

        private InnerBrLookup() {
        }
    }
}
