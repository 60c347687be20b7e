// Stand-in for the Nebula H5 container of mPaaS (not served by any registry): a bridge call (action and params) from a page.
package com.alipay.mobile.h5container.api;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;

public class H5Event {
    /** The error codes the page receives as {error, errorMessage}. */
    public enum Error {
        NOT_FOUND(1), INVALID_PARAM(2), UNKNOWN_ERROR(3), FORBIDDEN(4);

        private final int code;

        Error(int code) {
            this.code = code;
        }

        public int code() {
            return code;
        }
    }

    private final String action;
    private final JSONObject param;
    private final H5Page target;
    private final Activity activity;

    public H5Event(String action, JSONObject param, H5Page target, Activity activity) {
        this.action = action;
        this.param = param == null ? new JSONObject() : param;
        this.target = target;
        this.activity = activity;
    }

    public String getAction() {
        return action;
    }

    public JSONObject getParam() {
        return param;
    }

    public H5Page getTarget() {
        return target;
    }

    /** The H5 activity that shows the page. */
    public Activity getActivity() {
        return activity;
    }
}
