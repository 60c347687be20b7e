/*
 * Connects RegisterActivity's annotated fields to views in its layout and routes taps on the code
 * button and the submit button to its onClick. The constructor looks up each view by id and throws
 * when a required view is missing or has the wrong type. unbind clears every field and both click
 * listeners and may run only once.
 */
package com.talvifen.mPaaSDemo.launcher.view.homepage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talvifen.library.ui.CommonTitleBar;
import com.talvifen.library.ui.EditTextWithClear;
import com.talvifen.mPaaSDemo.launcher.R;

public class RegisterActivity_ViewBinding implements Unbinder {
    /**
     * Cleared in unbind; a null value marks the binding as already released.
     */
    private RegisterActivity target;

    /**
     * Keeps the verification-code button so unbind can remove its click listener.
     */
    private View view2131230843;

    /**
     * Keeps the submit button for the same reason.
     */
    private View view2131230852;

    @UiThread
    public RegisterActivity_ViewBinding(RegisterActivity target) {
        // Binds against the window's decor view, so the content view must already be set, as
        // RegisterActivity does before ButterKnife.bind.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
        this.target = target;

        View view;
        target.commonTitleBar = Utils.findRequiredViewAsType(source, R.id.view_title, "field 'commonTitleBar'", CommonTitleBar.class);
        target.etUserName = Utils.findRequiredViewAsType(source, R.id.etUserName, "field 'etUserName'", EditTextWithClear.class);
        target.etSecurityCode = Utils.findRequiredViewAsType(source, R.id.etSecurityCode, "field 'etSecurityCode'", EditTextWithClear.class);
        // The description names both the field and the method, so the lookup failure message
        // covers both uses of this view.
        view = Utils.findRequiredView(source, R.id.btnGetSecurityCode, "field 'btnGetSecurityCode' and method 'onClick'");
        target.btnGetSecurityCode = Utils.castView(view, R.id.btnGetSecurityCode, "field 'btnGetSecurityCode'", TextView.class);
        view2131230843 = view;
        // DebouncingOnClickListener drops a tap that comes right after another, which limits
        // double submissions reaching onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.etFullName = Utils.findRequiredViewAsType(source, R.id.etFullName, "field 'etFullName'", EditTextWithClear.class);
        target.etNickName = Utils.findRequiredViewAsType(source, R.id.etNickName, "field 'etNickName'", EditTextWithClear.class);
        target.etPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'etPassword'", EditTextWithClear.class);
        view = Utils.findRequiredView(source, R.id.btnSubmit, "field 'btnSubmit' and method 'onClick'");
        target.btnSubmit = Utils.castView(view, R.id.btnSubmit, "field 'btnSubmit'", TextView.class);
        view2131230852 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.ckPolicy = Utils.findRequiredViewAsType(source, R.id.ck_policy, "field 'ckPolicy'", CheckBox.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RegisterActivity target = this.target;
        // A second call throws instead of silently clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.commonTitleBar = null;
        target.etUserName = null;
        target.etSecurityCode = null;
        target.btnGetSecurityCode = null;
        target.etFullName = null;
        target.etNickName = null;
        target.etPassword = null;
        target.btnSubmit = null;
        target.ckPolicy = null;

        // Removing the listeners drops their references to the activity through the captured
        // target.
        view2131230843.setOnClickListener(null);
        view2131230843 = null;
        view2131230852.setOnClickListener(null);
        view2131230852 = null;
    }
}
