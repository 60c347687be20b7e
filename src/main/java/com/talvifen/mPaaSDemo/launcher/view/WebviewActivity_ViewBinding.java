/*
 * Binds the title bar and WebView of WebviewActivity to views found by id, and clears those fields
 * again on unbind.
 */
package com.talvifen.mPaaSDemo.launcher.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talvifen.library.ui.CommonTitleBar;
import com.talvifen.mPaaSDemo.launcher.R;

public class WebviewActivity_ViewBinding implements Unbinder {
  private WebviewActivity target;

  @UiThread
  public WebviewActivity_ViewBinding(WebviewActivity target) {
    // Without an explicit root view, lookups start from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WebviewActivity_ViewBinding(WebviewActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType looks up the id and casts the view to the given class; the quoted
    // field name appears in its error when the view is missing.
    target.commonTitleBar = Utils.findRequiredViewAsType(source, R.id.view_title, "field 'commonTitleBar'", CommonTitleBar.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebviewActivity target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.commonTitleBar = null;
    target.webView = null;
  }
}
