/*
 * Binds the change-password layout's views to fields and wires the save button to a
 * ChangesPassword handler. The constructor looks up the views once. setChangePasswordHandler sets
 * a dirty bit and requests a rebind, and executeBindings later consumes the bits to install or
 * clear the click listener. mDirtyFlags is guarded by synchronizing on the binding: bit 0 marks
 * the handler, and bit 1 marks a full refresh.
 */
package com.fenvarix.salonessence.databinding;
import com.fenvarix.salonessence.R;
import android.view.View;
public class ChangepwdBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to bindings-array slots 2 to 6. Slots 0 and 1, the root layout and save
        // button, are not listed here, and the constructor clears their tags after lookup.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.header, 2);
        sViewsWithIds.put(R.id.login_email, 3);
        sViewsWithIds.put(R.id.old_password, 4);
        sViewsWithIds.put(R.id.new_password, 5);
        sViewsWithIds.put(R.id.confirm_password, 6);
    }
    // views
    public final android.widget.EditText confirmPassword;
    public final com.fenvarix.salonessence.header.Header header;
    public final android.widget.EditText loginEmail;
    private final android.widget.LinearLayout mboundView0;
    public final android.widget.EditText newPassword;
    public final android.widget.EditText oldPassword;
    public final android.widget.Button save;
    // variables
    private com.fenvarix.salonessence.changepassword.ChangesPassword mChangePasswordHandler;
    // values
    // listeners
    private OnClickListenerImpl mChangePasswordHandlerOnSaveClickAndroidViewViewOnClickListener;
    // Inverse Binding Event Handlers

    public ChangepwdBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Seven slots cover the root plus six views, and each index below must match its
        // sViewsWithIds entry or the casts fail.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.confirmPassword = (android.widget.EditText) bindings[6];
        this.header = (com.fenvarix.salonessence.header.Header) bindings[2];
        this.loginEmail = (android.widget.EditText) bindings[3];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.newPassword = (android.widget.EditText) bindings[5];
        this.oldPassword = (android.widget.EditText) bindings[4];
        this.save = (android.widget.Button) bindings[1];
        this.save.setTag(null);
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces all flags with bit 1 alone, which executeBindings treats like a handler
                // change because it tests both bits with 0x3.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Bit 0 records the new handler, and requestRebind schedules executeBindings rather than
     * applying the change immediately.
     */
    public void setChangePasswordHandler(com.fenvarix.salonessence.changepassword.ChangesPassword ChangePasswordHandler) {
        this.mChangePasswordHandler = ChangePasswordHandler;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and cleared under the lock, so a change made while bindings run sets
        // fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.view.View.OnClickListener changePasswordHandlerOnSaveClickAndroidViewViewOnClickListener = null;
        com.fenvarix.salonessence.changepassword.ChangesPassword changePasswordHandler = mChangePasswordHandler;

        if ((dirtyFlags & 0x3L) != 0) {



                // A null handler leaves the listener null, which removes the save button's
                // listener. Otherwise one OnClickListenerImpl is reused and repointed at the new
                // handler.
                if (changePasswordHandler != null) {
                    // read changePasswordHandler::onSaveClick
                    changePasswordHandlerOnSaveClickAndroidViewViewOnClickListener = (((mChangePasswordHandlerOnSaveClickAndroidViewViewOnClickListener == null) ? (mChangePasswordHandlerOnSaveClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mChangePasswordHandlerOnSaveClickAndroidViewViewOnClickListener).setValue(changePasswordHandler));
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            // api target 1

            this.save.setOnClickListener(changePasswordHandlerOnSaveClickAndroidViewViewOnClickListener);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.fenvarix.salonessence.changepassword.ChangesPassword value;
        /**
         * Returns null for a null handler, so the caller installs no listener, but the field is
         * still overwritten.
         */
        public OnClickListenerImpl setValue(com.fenvarix.salonessence.changepassword.ChangesPassword value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onSaveClick(arg0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): changePasswordHandler
        flag 1 (0x2L): null
    flag mapping end*/
    //end
}
