/*
 * Butter Knife binding for OpenDoorAdapter.ViewHolder. The constructor looks up the two TextViews
 * in the item view and assigns them to the holder, and unbind clears those fields and the stored
 * target.
 */
package com.talvifen.mPaaSDemo.launcher.opendoor.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talvifen.mPaaSDemo.launcher.R;

public class OpenDoorAdapter$ViewHolder_ViewBinding implements Unbinder {
    private OpenDoorAdapter.ViewHolder target;

    @UiThread
    public OpenDoorAdapter$ViewHolder_ViewBinding(OpenDoorAdapter.ViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view is not a TextView; the quoted field
        // name appears in that error message.
        target.tvNumber = Utils.findRequiredViewAsType(source, R.id.tv_number, "field 'tvNumber'", TextView.class);
        target.tvOpenDoorName = Utils.findRequiredViewAsType(source, R.id.tv_open_door_name, "field 'tvOpenDoorName'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        OpenDoorAdapter.ViewHolder target = this.target;
        // A second unbind call fails here because the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvNumber = null;
        target.tvOpenDoorName = null;
    }
}
