/*
 * Connects the email and call buttons of a ContactUs to its emailUs and callUs methods through
 * debouncing click listeners, and keeps the views so unbind can detach them. unbind clears the
 * listeners and the target, and a second call throws.
 */
package com.fenvarix.wacclientlib.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenvarix.wacclientlib.R;

public class ContactUs_ViewBinding implements Unbinder {

  private ContactUs target;

  private View view2131492899;
  private View view2131492898;

  @UiThread
  public ContactUs_ViewBinding(ContactUs target) {
    // Searches the activity's whole window decor view for the buttons.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ContactUs_ViewBinding(final ContactUs target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the view id is absent, naming the bound method in the message.
    view = Utils.findRequiredView(source, R.id.btn_email_us, "method 'emailUs'");
    view2131492899 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.emailUs();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_call_us, "method 'callUs'");
    view2131492898 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.callUs();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131492899.setOnClickListener(null);
    view2131492899 = null;
    view2131492898.setOnClickListener(null);
    view2131492898 = null;
  }
}
