/*
 * Binds the views of ForgetPasswordActivity in the ButterKnife way: the constructor finds each
 * view by id under source, assigns it to the activity's field, and wires the two buttons to the
 * activity's onClick through DebouncingOnClickListener. unbind reverses all of it, nulling the
 * fields and the listeners. The binding may be unbound only once.
 */
package com.talvifen.mPaaSDemo.launcher.view.homepage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talvifen.library.ui.CommonTitleBar;
import com.talvifen.library.ui.EditTextWithClear;
import com.talvifen.mPaaSDemo.launcher.R;

public class ForgetPasswordActivity_ViewBinding implements Unbinder {
  private ForgetPasswordActivity target;

  private View btnGetSecurityCodeView;
  private View btnSubmitView;

  @UiThread
  public ForgetPasswordActivity_ViewBinding(ForgetPasswordActivity target) {
    // The decor view is the root, so the ids are searched across the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ForgetPasswordActivity_ViewBinding(final ForgetPasswordActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with an exception naming the field when the id is missing or
    // the view has another type, so a layout change breaks here at bind time, not later.
    target.commonTitleBar = Utils.findRequiredViewAsType(source, R.id.view_title, "field 'commonTitleBar'", CommonTitleBar.class);
    target.etUserName = Utils.findRequiredViewAsType(source, R.id.etUserName, "field 'etUserName'", EditTextWithClear.class);
    target.etSecurityCode = Utils.findRequiredViewAsType(source, R.id.etSecurityCode, "field 'etSecurityCode'", EditTextWithClear.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'etPassword'", EditTextWithClear.class);
    target.etPasswordAgain = Utils.findRequiredViewAsType(source, R.id.etPasswordAgain, "field 'etPasswordAgain'", EditTextWithClear.class);
    view = Utils.findRequiredView(source, R.id.btnGetSecurityCode, "field 'btnGetSecurityCode' and method 'onClick'");
    target.btnGetSecurityCode = Utils.castView(view, R.id.btnGetSecurityCode, "field 'btnGetSecurityCode'", TextView.class);
    // Kept only so unbind can remove the listener set on it.
    btnGetSecurityCodeView = view;
    // DebouncingOnClickListener ignores a click that arrives right after another, so a double tap
    // calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Both buttons share target.onClick, which receives the clicked view.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSubmit, "field 'btnSubmit' and method 'onClick'");
    target.btnSubmit = Utils.castView(view, R.id.btnSubmit, "field 'btnSubmit'", TextView.class);
    btnSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ForgetPasswordActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.commonTitleBar = null;
    target.etUserName = null;
    target.etSecurityCode = null;
    target.etPassword = null;
    target.etPasswordAgain = null;
    target.btnGetSecurityCode = null;
    target.btnSubmit = null;

    // The listeners capture target, so removing them stops the views from keeping the activity
    // alive.
    btnGetSecurityCodeView.setOnClickListener(null);
    btnGetSecurityCodeView = null;
    btnSubmitView.setOnClickListener(null);
    btnSubmitView = null;
  }
}
