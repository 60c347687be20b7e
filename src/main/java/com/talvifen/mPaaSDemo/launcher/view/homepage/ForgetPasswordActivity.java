/*
 * Resets a forgotten password using a phone number and an SMS code. onClick checks the inputs in
 * order and then either starts a countdown and calls getSecurityCode, or calls
 * changePasswordByCode, which sends the hashed new password. Both requests go through
 * HttpService.executeHttp with BaseModel listeners. The timer field is shared by onClick, the code
 * request's onError and onDestroy, and it blocks repeated code requests while set.
 */
package com.talvifen.mPaaSDemo.launcher.view.homepage;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talvifen.library.ui.CommonTitleBar;
import com.talvifen.library.ui.EditTextWithClear;
import com.talvifen.library.ui.dialog.CommonAlertDialog;
import com.talvifen.library.util.MD5;
import com.talvifen.library.util.StringUtil;
import com.talvifen.library.util.ViewUtil;
import com.talvifen.mPaaSDemo.launcher.R;
import com.talvifen.mPaaSDemo.launcher.constants.CommonConstants;
import com.talvifen.mPaaSDemo.launcher.http.EbeiErrorCode;
import com.talvifen.mPaaSDemo.launcher.http.HttpListener;
import com.talvifen.mPaaSDemo.launcher.http.HttpService;
import com.talvifen.mPaaSDemo.launcher.http.model.BaseModel;
import com.talvifen.mPaaSDemo.launcher.http.service.HttpCommonServiceRx;
import com.talvifen.mPaaSDemo.launcher.util.PublicUtil;
import com.talvifen.mPaaSDemo.launcher.view.BaseActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class ForgetPasswordActivity extends BaseActivity {
    @BindView(R.id.view_title)
    CommonTitleBar commonTitleBar;
    @BindView(R.id.etUserName)
    EditTextWithClear etUserName;
	@BindView(R.id.etSecurityCode)
    EditTextWithClear etSecurityCode;
    @BindView(R.id.etPassword)
    EditTextWithClear etPassword;
    @BindView(R.id.etPasswordAgain)
    EditTextWithClear etPasswordAgain;
	@BindView(R.id.btnGetSecurityCode)
    TextView btnGetSecurityCode;
    @BindView(R.id.btnSubmit)
    TextView btnSubmit;
    private Context mContext;
    private CommonAlertDialog mProgressDialog;
    private HttpCommonServiceRx CommonServiceRx;
    /**
     * Non-null only while a countdown runs; onFinish, the code request's onError and onDestroy
     * clear it.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle bundle) {
        // A fresh bundle is created when there is no saved state, so the status-bar colour key is
        // always present in the bundle handed to BaseActivity.onCreate.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt("STATUS_BAR_COLOR", R.color.transparent);
        super.onCreate(bundle);
        setContentView(R.layout.ebei_activity_forget_password);
        ButterKnife.bind(this);
        commonTitleBar.setPadding(0, ViewUtil.getStatusBarHeight(this), 0, 0);
        mContext = this;

        initView();
    }

    private void initView() {
        commonTitleBar.setTitleNull();
        commonTitleBar.setBackgroundResource(R.color.ebei_transparent);
        commonTitleBar.setBtnLeftImage(R.drawable.ebei_btn_back_white);
        CommonServiceRx = HttpService.getInstance().getRxGsonRetrofit().create(HttpCommonServiceRx.class);
        etUserName.setIcClear(getResources().getDrawable(R.drawable.ebei_btn_delete_right_white));
		etSecurityCode.setIcClear(getResources().getDrawable(R.drawable.ebei_btn_delete_right_white));
        etPassword.setIcClear(getResources().getDrawable(R.drawable.ebei_btn_delete_right_white));
        etPasswordAgain.setIcClear(getResources().getDrawable(R.drawable.ebei_btn_delete_right_white));
        // The phone field accepts at most 11 characters; no other format check is made before
        // sending.
        ViewUtil.setEditTextMaxLength(etUserName, 11);
    }

    @OnClick({R.id.btnSubmit, R.id.btnGetSecurityCode})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubmit:
                PublicUtil.hideKeyboard(mContext, view);
                // Checks run in field order and stop at the first failure, which toasts that
                // field's hint or a rule message for the password checks.
                if (StringUtil.isStringNullOrEmpty(etUserName.getText().toString())) {
                    ViewUtil.toastMsg(this, etUserName.getHint().toString());
                    return;
                }
				if (StringUtil.isStringNullOrEmpty(etSecurityCode.getText().toString())) {
                    ViewUtil.toastMsg(this, etSecurityCode.getHint().toString());
                    return;
                }
				String password = etPassword.getText().toString();
				if (StringUtil.isStringNullOrEmpty(password)) {
                    ViewUtil.toastMsg(this, etPassword.getHint().toString());
                    return;
                }
				// The new password needs 6 to 16 characters and must not pass
				// StringUtil.isNumberStr; for example, "abc12" fails on length 5.
				if (password.length() < 6 || password.length() > 16 || StringUtil.isNumberStr(password)) {
					ViewUtil.toastMsg(this, getString(R.string.ebei_password_new_not_valid));
					return;
				}
                if (StringUtil.isStringNullOrEmpty(etPasswordAgain.getText().toString())) {
                    ViewUtil.toastMsg(this, etPasswordAgain.getHint().toString());
                    return;
                }
                // Compares the raw text, so a trailing space in only one field counts as a
                // mismatch.
                if (!etPassword.getText().toString().equals(etPasswordAgain.getText().toString())) {
                    ViewUtil.toastMsg(this, R.string.ebei_password_inconsitent);
                    return;
                }
                changePasswordByCode();
                break;
			case R.id.btnGetSecurityCode:
                // A running countdown means a code was just requested, so taps are ignored until
                // onFinish or a failed request clears the timer.
                if (timer != null) return;
                if (StringUtil.isStringNullOrEmpty(etUserName.getText().toString())) {
                    ViewUtil.toastMsg(this, etUserName.getHint().toString());
                    return;
                }
                btnGetSecurityCode.setText("120(s)");
                final long COUNT_DOWN_INTERVAL = 1000;
                // The constant is in seconds and is scaled to milliseconds, with one tick per
                // second.
                timer = new CountDownTimer(CommonConstants.SECURITY_CODE_INTERNAL_TIME * 1000, COUNT_DOWN_INTERVAL) {
                    @Override
                    public void onTick(long l) {
                        // Integer division drops the fraction; for example, 59,400 ms left shows
                        // 59(s).
                        btnGetSecurityCode.setText(l / 1000 + "(s)");
                    }

                    @Override
                    public void onFinish() {
                        btnGetSecurityCode.setText("获取验证码");
                        timer = null;
                    }
                }.start();

                // The request is sent after the countdown starts, so its onError can cancel that
                // countdown.
                getSecurityCode();
                break;
            default:
        }
    }

    /**
     * Only the result of MD5.getMD5ofStr on the password is sent, as newPassword, together with
     * the Sensors Analytics anonymous id as the device id. The same map also feeds
     * HttpService.generateHeaders.
     */
    private void changePasswordByCode() {
        if (!isFinishing()) {
            mProgressDialog = ViewUtil.showProgressDialog(this);
        }
        String pwd = new MD5().getMD5ofStr(etPassword.getText().toString());
        String deviceId = SensorsDataAPI.sharedInstance().getAnonymousId();
        Map<String, String> params = new HashMap<>();
        params.put("mobile", etUserName.getText().toString());
        params.put("newPassword", pwd);
		params.put("code", etSecurityCode.getText().toString());
        params.put("SHDeviceId", deviceId);
        Call<ResponseBody> resultCall = CommonServiceRx.changePasswordByCode(params, HttpService.generateHeaders(params));
        HttpService.getInstance().executeHttp(this, resultCall, new HttpListener<BaseModel>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseModel responseBody) {
                if (!isFinishing()) {
                    ViewUtil.dismissDialog(mProgressDialog);
                }
                // Only status "200" shows the success toast and closes the screen; any other
                // status leaves the form open with no message.
                if ("200".equals(responseBody.getStatus())) {
                    ViewUtil.toastMsg(mContext, R.string.ebei_modify_password_success);
					finish();
                }
            }

            @Override
            public void onError(EbeiErrorCode errorCode) {
                // Falls back to the generic failure text when the error code carries no message.
                String message = errorCode.getErrorMsg();
                if (StringUtil.isStringNullOrEmpty(message)) {
                    message = getString(R.string.ebei_modify_password_failure);
                }
                if (!isFinishing()) {
                    ViewUtil.dismissDialog(mProgressDialog);
                }
                ViewUtil.toastMsg(mContext, message);
            }
        }, BaseModel.class, false);
    }

	/**
	 * Requests an SMS code for the number in etUserName under the key "mobiles", with no generated
	 * headers.
	 */
	private void getSecurityCode() {
        if (!isFinishing()) {
            mProgressDialog = ViewUtil.showProgressDialog(this);
        }
        Map<String, String> params = new HashMap<>();
        params.put("mobiles", etUserName.getText().toString());

        Call<ResponseBody> resultCall = CommonServiceRx.getSecurityCode(params);
        HttpService.getInstance().executeHttp(this, resultCall, new HttpListener<BaseModel>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseModel responseBody) {
                if (!isFinishing()) {
                    ViewUtil.dismissDialog(mProgressDialog);
                }
                if ("200".equals(responseBody.getStatus())) {
                    ViewUtil.toastMsg(mContext, "发送成功");
                }
            }

            @Override
            public void onError(EbeiErrorCode errorCode) {
                String message = errorCode.getErrorMsg();
                if (StringUtil.isStringNullOrEmpty(message)) {
                    message = "发送失败";
                }
                if (!isFinishing()) {
                    ViewUtil.dismissDialog(mProgressDialog);
                }
                ViewUtil.toastMsg(mContext, message);
                // Cancelling the countdown on failure lets the user ask again at once.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                    btnGetSecurityCode.setText("获取验证码");
                }
            }
        }, BaseModel.class, false);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so that no tick or onFinish touches views after the activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

}
