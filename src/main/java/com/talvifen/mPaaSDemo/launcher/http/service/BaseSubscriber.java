/*
 * Extends the RxJava Subscriber with a progress dialog, error toasts and two hooks, onLoadData and
 * onError(EbeiErrorCode). Callbacks post codes to a main-thread Handler: onStart posts 0 to show
 * the dialog, onCompleted posts 1 to hide it, and failures post -1, -2 or -3, which hide it, may
 * toast, then call the error hook. onNext screens each item and keeps the last good one in t,
 * which onCompleted hands to onLoadData. isProgressDialogVisible turns off the dialog and toasts,
 * never the hook calls.
 */
package com.talvifen.mPaaSDemo.launcher.http.service;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talvifen.library.ui.dialog.CommonAlertDialog;
import com.talvifen.library.util.CommonUtil;
import com.talvifen.library.util.StringUtil;
import com.talvifen.library.util.ViewUtil;
import com.talvifen.mPaaSDemo.launcher.R;
import com.talvifen.mPaaSDemo.launcher.http.EbeiErrorCode;
import com.talvifen.mPaaSDemo.launcher.http.model.BaseModel;
import com.talvifen.mPaaSDemo.launcher.view.BaseActivity;

import org.json.JSONObject;

import rx.Subscriber;

public class BaseSubscriber<T> extends Subscriber<T> {
    private Activity mActivity;
    private Context mContext;
    /**
     * Stays null when the context is not an Activity, or when the activity was finishing or paused
     * at start.
     */
    private CommonAlertDialog mProgressDialog;
    private BaseActivity mBaseActivity;
    public boolean isProgressDialogVisible = true;
    /**
     * Last item accepted by onNext; later items overwrite it, so onLoadData sees only the final
     * one, and it stays null if every item failed screening.
     */
    private T t;

    public BaseSubscriber(Context context) {
        mContext = context;
        if (context instanceof Activity) {
            mActivity = (Activity) context;
            if (mActivity instanceof BaseActivity) {
                mBaseActivity = (BaseActivity) mActivity;
            }
        }
    }

    public void setIsProgressDialogVisible(boolean isProgressDialogVisible) {
        this.isProgressDialogVisible = isProgressDialogVisible;
    }

    /**
     * Bound to the main looper so dialogs and toasts run on the UI thread whatever thread the Rx
     * callbacks arrive on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Generic failure; the argument's static type EbeiErrorCode picks the
                // onError(EbeiErrorCode) hook overload, not onError(Throwable).
                case -1:
                    if (isProgressDialogVisible) {
                        ViewUtil.dismissDialog(mProgressDialog);
                        ViewUtil.toastMsg(mContext, R.string.ebei_network_load_failure);
                    }
                    onError(new EbeiErrorCode(-2));
                    break;
                case 0:
                    // 开始
                    if (isProgressDialogVisible) {
                        // With no Activity, or one that is finishing, no dialog is created and
                        // mProgressDialog keeps its old value.
                        if (mActivity != null && !mActivity.isFinishing()) {
                            if (mBaseActivity != null && mBaseActivity.isOnPause()) {
                                mProgressDialog = null;
                            } else {
                                mProgressDialog = ViewUtil.showProgressDialog(mContext);
                            }
                        }
                    }
                    break;
                case 1:
                    // 结束
                    if (isProgressDialogVisible) {
                        ViewUtil.dismissDialog(mProgressDialog);
                    }
                    break;
                // msg.obj is non-null on this path: both senders put a String there (the
                // disconnect text or a non-empty model message).
                case -2:
                    if (isProgressDialogVisible) {
                        ViewUtil.dismissDialog(mProgressDialog);
                        ViewUtil.toastMsg(mContext, msg.obj.toString());
                    }
                    EbeiErrorCode errorCode = new EbeiErrorCode();
                    errorCode.setErrorMsg(msg.obj.toString());
                    onError(errorCode);
                    break;
                case -3:
                    // status返回非200
                    if (isProgressDialogVisible) {
                        ViewUtil.dismissDialog(mProgressDialog);
                    }
                    // The result carries the model itself, so a subclass can inspect its status or
                    // other fields.
                    EbeiErrorCode dataError = new EbeiErrorCode(-4);
                    dataError.setResult(msg.obj);
                    onError(dataError);
                    break;
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void onCompleted() {
        // Dismisses before delivering data; onLoadData runs on the thread calling onCompleted, not
        // through the handler.
        mHandler.sendEmptyMessage(1);
        if (t != null) {
            onLoadData(t);
        }
    }

    @Override
    public void onError(Throwable e) {
        // e 可能是服务器返回
        if (!CommonUtil.isNetworkAvailable(mContext)) {
            Message msg = Message.obtain();
            msg.what = -2;
            msg.obj = mContext.getString(R.string.ebei_network_disconnect);
            mHandler.sendMessage(msg);
            return;
        }
        try {
            String errMsg = e.getMessage();
            // Expects a JSON message such as {"ErrorCode":"401","ErrorMsg":"x"}, giving code 401
            // and text "x". Non-JSON text or a missing or non-numeric ErrorCode throws, is
            // swallowed below, and falls through to the generic path.
            if (!StringUtil.isStringNullOrEmpty(errMsg) && errMsg.contains("ErrorCode")) {
                JSONObject jsonObject = new JSONObject(errMsg);
                EbeiErrorCode errorCode = new EbeiErrorCode();
                errorCode.setErrorCode(Integer.valueOf(jsonObject.optString("ErrorCode")));
                errorCode.setErrorMsg(jsonObject.optString("ErrorMsg"));

                // This path only hides the dialog; it shows no toast.
                mHandler.sendEmptyMessage(1);
                onError(errorCode);
                return;
            }
        } catch (Exception ex) {
        }
        // Both messages dismiss the dialog; -1 also toasts the load failure and calls the hook
        // with code -2.
        mHandler.sendEmptyMessage(-1);
        mHandler.sendEmptyMessage(1);
    }

    @Override
    public void onNext(T obj) {
        // A null item counts as a generic failure and is not stored.
        if (obj == null) {
            mHandler.sendEmptyMessage(-1);
            return;
        }
        // Only BaseModel items are screened; other types are stored as they arrive.
        if (obj instanceof BaseModel) {
            if (!"200".equals(((BaseModel) obj).getStatus())) {
                // 处理status
                if (!StringUtil.isStringNullOrEmpty(((BaseModel) obj).getMessage())) {
                    // Non-empty message: code -2 toasts it and passes it as the hook's error text.
                    Message msg = Message.obtain();
                    msg.what = -2;
                    msg.obj = ((BaseModel) obj).getMessage();
                    mHandler.sendMessage(msg);
                } else {
                    // Empty or null message: code -3 hides the dialog without a toast and hands
                    // the model to the hook.
                    Message message = Message.obtain();
                    message.what = -3;
                    if (!StringUtil.isStringNullOrEmpty(((BaseModel) obj).getMessage())) {
                        message.obj = ((BaseModel) obj).getMessage();
                    } else {
                        message.obj = obj;
                    }
                    mHandler.sendMessage(message);
                }
                // Returning before the assignment keeps a failed item out of t, so it never
                // reaches onLoadData.
                return;
            }
        }
        this.t = obj;
    }

    /**
     * Success hook, called from onCompleted at most once with the last stored item.
     */
    public void onLoadData(T obj) {
    }

    /**
     * Hook called on the main thread from the handler, but on the caller's thread from the parsed
     * ErrorCode path.
     */
    public void onError(EbeiErrorCode ex) {
    }
}
