/*
 * Binds the views and click handlers that LoginActivity declares. The constructor finds each
 * required view by id and assigns it to the activity's fields. It then attaches debouncing click
 * listeners to the four buttons, and each one forwards to target.onClick. unbind clears those
 * fields and listeners, and can run once.
 */
package com.talvifen.mPaaSDemo.launcher.view.homepage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talvifen.library.ui.EditTextWithClear;
import com.talvifen.mPaaSDemo.launcher.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind throws.
   */
  private LoginActivity target;

  /**
   * Each clickable view is kept so unbind can remove its listener.
   */
  private View view2131230846;

  private View view2131230851;

  private View view2131231615;

  private View view2131230847;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails, naming the field in its message, when the view is missing or has
    // the wrong type.
    target.etUserName = Utils.findRequiredViewAsType(source, R.id.etUserName, "field 'etUserName'", EditTextWithClear.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'etPassword'", EditTextWithClear.class);
    // btnLogin is both an injected field and a click source; the other three buttons only get
    // listeners.
    view = Utils.findRequiredView(source, R.id.btnLogin, "field 'btnLogin' and method 'onClick'");
    target.btnLogin = Utils.castView(view, R.id.btnLogin, "field 'btnLogin'", TextView.class);
    view2131230846 = view;
    // The debouncing listener drops rapid repeat clicks before they reach target.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.loginFrame = Utils.findRequiredViewAsType(source, R.id.loginFrame, "field 'loginFrame'", LinearLayout.class);
    target.welcomeView = Utils.findRequiredView(source, R.id.welcomeView, "field 'welcomeView'");
    target.ivTogglePassword = Utils.findRequiredViewAsType(source, R.id.ivTogglePassword, "field 'ivTogglePassword'", ToggleButton.class);
    target.rememberCheckBox = Utils.findRequiredViewAsType(source, R.id.checkRemember, "field 'rememberCheckBox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.btnRegister, "method 'onClick'");
    view2131230851 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvForgetPassword, "method 'onClick'");
    view2131231615 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnLoginWeiXin, "method 'onClick'");
    view2131230847 = view;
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
    LoginActivity target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etUserName = null;
    target.etPassword = null;
    target.btnLogin = null;
    target.loginFrame = null;
    target.welcomeView = null;
    target.ivTogglePassword = null;
    target.rememberCheckBox = null;

    // Removing the listeners stops the views from keeping a reference to the activity.
    view2131230846.setOnClickListener(null);
    view2131230846 = null;
    view2131230851.setOnClickListener(null);
    view2131230851 = null;
    view2131231615.setOnClickListener(null);
    view2131231615 = null;
    view2131230847.setOnClickListener(null);
    view2131230847 = null;
  }
}
