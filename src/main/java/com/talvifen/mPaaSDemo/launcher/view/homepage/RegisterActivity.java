/*
 * Runs the sign-up screen: it checks the form, asks the server to send a verification code to the
 * entered number, and posts the registration. A countdown timer runs while a code request is live,
 * and a non-null timer blocks further code requests until it ends or the request fails. On a
 * successful reply the background callback builds a User and stores its token, owner list and
 * record. It then sends a second request with the nickname and hashed password, and the
 * main-thread callback ends the screen with RESULT_OK. The nickname passes between steps as the
 * tag of its input field, so onClick must set it before doRegister and completeUserInfo read it.
 */
package com.talvifen.mPaaSDemo.launcher.view.homepage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galsatix.media.library.server.ServerHost;
import com.talvifen.library.ui.CommonTitleBar;
import com.talvifen.library.ui.EditTextWithClear;
import com.talvifen.library.ui.dialog.CommonAlertDialog;
import com.talvifen.library.util.MD5;
import com.talvifen.library.util.SPManager;
import com.talvifen.library.util.StringUtil;
import com.talvifen.library.util.ViewUtil;
import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;
import com.talvifen.mPaaSDemo.launcher.R;
import com.talvifen.mPaaSDemo.launcher.bean.Owner;
import com.talvifen.mPaaSDemo.launcher.constants.CommonConstants;
import com.talvifen.mPaaSDemo.launcher.domain.User;
import com.talvifen.mPaaSDemo.launcher.domain.dao.UserDao;
import com.talvifen.mPaaSDemo.launcher.http.AESOperator;
import com.talvifen.mPaaSDemo.launcher.http.EbeiErrorCode;
import com.talvifen.mPaaSDemo.launcher.http.HttpListener;
import com.talvifen.mPaaSDemo.launcher.http.HttpService;
import com.talvifen.mPaaSDemo.launcher.http.model.BaseModel;
import com.talvifen.mPaaSDemo.launcher.http.service.HttpCommonServiceRx;
import com.talvifen.mPaaSDemo.launcher.util.PublicUtil;
import com.talvifen.mPaaSDemo.launcher.view.BaseActivity;
import com.talvifen.mPaaSDemo.launcher.view.WebviewActivity;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

public class RegisterActivity extends BaseActivity {

    /**
     * Kept so the anonymous listeners and spans below can reach the activity as a Context.
     */
    private Context mContext;
    /**
     * Created in initView, so it is null until onCreate has run; both request methods depend on
     * it.
     */
    private HttpCommonServiceRx CommonServiceRx;
    /**
     * Holds whichever progress dialog the latest request opened; each callback dismisses this
     * field, not a dialog it captured.
     */
    private CommonAlertDialog mProgressDialog;
    /**
     * Non-null exactly while a code countdown runs; onClick uses this as its guard, and onFinish,
     * onError and onDestroy reset it to null.
     */
    private CountDownTimer timer;

    @BindView(R.id.view_title)
    CommonTitleBar commonTitleBar;
    @BindView(R.id.etUserName)
    EditTextWithClear etUserName;
    @BindView(R.id.etSecurityCode)
    EditTextWithClear etSecurityCode;
    @BindView(R.id.btnGetSecurityCode)
    TextView btnGetSecurityCode;
    @BindView(R.id.etFullName)
    EditTextWithClear etFullName;
    @BindView(R.id.etNickName)
    EditTextWithClear etNickName;
    @BindView(R.id.etPassword)
    EditTextWithClear etPassword;
    @BindView(R.id.btnSubmit)
    TextView btnSubmit;
    @BindView(R.id.ck_policy)
    CheckBox ckPolicy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The bundle is null on a first launch, and putInt needs a real Bundle to write into.
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }
        // Hands a transparent status-bar color to BaseActivity.onCreate through the bundle it
        // receives, so the key must be set before the super call.
        savedInstanceState.putInt("STATUS_BAR_COLOR", R.color.transparent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebei_activity_register);
        ButterKnife.bind(this);

        // The status bar is transparent, so the title bar is pushed down by the status bar's
        // height to keep its buttons out from under it.
        commonTitleBar.setPadding(0, ViewUtil.getStatusBarHeight(this), 0, 0);
        mContext = this;
        initView();
        // Pairs with the unregisterReceiver call in onDestroy; the receiver is a field
        // initializer, so it already exists here.
        registerBroadCast();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick from writing to the button after the screen is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        unregisterReceiver(mBroadcastReceiver);
    }

    private void initView() {
        commonTitleBar.setTitleNull();
        commonTitleBar.setBackgroundResource(R.color.ebei_transparent);
        commonTitleBar.setBtnLeftImage(R.drawable.ebei_btn_back_white);

        // Must run before any click can trigger getSecurityCode or doRegister, which both call
        // through this service.
        CommonServiceRx = HttpService.getInstance().getRxGsonRetrofit().create(HttpCommonServiceRx.class);
        etUserName.setIcClear(getResources().getDrawable(R.drawable.ebei_btn_delete_right_white));
        etSecurityCode.setIcClear(getResources().getDrawable(R.drawable.ebei_btn_delete_right_white));
        etFullName.setIcClear(getResources().getDrawable(R.drawable.ebei_btn_delete_right_white));
        etNickName.setIcClear(getResources().getDrawable(R.drawable.ebei_btn_delete_right_white));
        etPassword.setIcClear(getResources().getDrawable(R.drawable.ebei_btn_delete_right_white));
        // Caps the phone-number field at 11 characters.
        ViewUtil.setEditTextMaxLength(etUserName, 11);
        String policyStr = ckPolicy.getText().toString();
        SpannableStringBuilder policy = new SpannableStringBuilder(policyStr);
        // Each phrase is four characters long, so a span runs from its index to index + 4.
        int userProtocolIndex = policyStr.indexOf("用户协议");
        policy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(mContext, WebviewActivity.class).putExtra("URL", ServerHost.url("https://community.example/protocol/userServiceProtocol.html")));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.ebei_blue));
                ds.setUnderlineText(true);
            }
        }, userProtocolIndex, userProtocolIndex + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int privacyIndex = policyStr.indexOf("隐私政策");
        policy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(mContext, WebviewActivity.class).putExtra("URL", ServerHost.url("https://community.example/protocol/privacyPolicy.html")));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.ebei_blue));
                ds.setUnderlineText(true);
            }
        }, privacyIndex, privacyIndex + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpans draw as links but never receive taps.
        ckPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        ckPolicy.setText(policy);
    }

    @OnClick({R.id.btnSubmit, R.id.btnGetSecurityCode})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnGetSecurityCode:
                // A live countdown means a request was already sent, so repeated taps are ignored
                // until it ends.
                if (timer != null) {
                    return;
                }
                PublicUtil.hideKeyboard(mContext, view);
                if (StringUtil.isStringNullOrEmpty(etUserName.getText().toString())) {
                    ViewUtil.toastMsg(this, etUserName.getHint().toString());
                    return;
                }
                // The countdown runs CommonConstants.SECURITY_CODE_INTERNAL_TIME seconds and ticks
                // once per second. Each tick shows whole seconds left by integer division, so
                // 119500 ms remaining shows "119(s)". onFinish restores the label and clears the
                // field so a new request is allowed.
                btnGetSecurityCode.setText("120(s)");
                timer = new CountDownTimer(CommonConstants.SECURITY_CODE_INTERNAL_TIME * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        btnGetSecurityCode.setText((millisUntilFinished / 1000) + "(s)");
                    }

                    @Override
                    public void onFinish() {
                        btnGetSecurityCode.setText("获取验证码");
                        timer = null;
                    }
                }.start();
                // The countdown starts before the request; if the request fails, onError cancels
                // it and restores the label.
                getSecurityCode();
                break;
            case R.id.btnSubmit:
                PublicUtil.hideKeyboard(mContext, view);
                // Every field is required, and each empty one reports its own hint text as the
                // toast message, checked top to bottom.
                if (StringUtil.isStringNullOrEmpty(etUserName.getText().toString())) {
                    ViewUtil.toastMsg(this, etUserName.getHint().toString());
                    return;
                }
                if (StringUtil.isStringNullOrEmpty(etSecurityCode.getText().toString())) {
                    ViewUtil.toastMsg(this, etSecurityCode.getHint().toString());
                    return;
                }
                if (StringUtil.isStringNullOrEmpty(etFullName.getText().toString())) {
                    ViewUtil.toastMsg(this, etFullName.getHint().toString());
                    return;
                }
                if (StringUtil.isStringNullOrEmpty(etNickName.getText().toString())) {
                    ViewUtil.toastMsg(this, etNickName.getHint().toString());
                    return;
                }
                if (StringUtil.isStringNullOrEmpty(etPassword.getText().toString())) {
                    ViewUtil.toastMsg(this, etPassword.getHint().toString());
                    return;
                }
                String password = etPassword.getText().toString();
                // Rejects passwords shorter than 6 characters, such as "12345", and any string
                // that StringUtil.isNumberStr accepts.
                if (password.length() < 6 || StringUtil.isNumberStr(password)) {
                    ViewUtil.toastMsg(this, getString(R.string.ebei_password_not_valid));
                    return;
                }
                if (!ckPolicy.isChecked()) {
                    ViewUtil.toastMsg(this, "请先阅读用户协议和隐私政策");
                    return;
                }
                String nickname = etNickName.getText().toString();
                if (StringUtil.isStringNullOrEmpty(nickname)) {
                    nickname = etFullName.getText().toString();
                }
                // The chosen nickname is parked on the field's tag, where doRegister and
                // completeUserInfo read it back.
                etNickName.setTag(nickname);
                doRegister();
                break;
        }
    }

    private void getSecurityCode() {
        // A finishing activity cannot show a dialog, so the dialog is skipped; the request is
        // still sent.
        if (!isFinishing()) {
            mProgressDialog = ViewUtil.showProgressDialog(this);
        }
        Map<String, String> params = new HashMap<>();
        params.put("mobiles", etUserName.getText().toString());
        Call<ResponseBody> call = CommonServiceRx.getSecurityCode(params);
        HttpService.getInstance().executeHttp(this, call, new HttpListener<BaseModel>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(EbeiErrorCode errorCode) {
                String errorMsg = errorCode.getErrorMsg();
                // Uses the server's message when there is one, otherwise a fixed fallback text.
                if (StringUtil.isStringNullOrEmpty(errorMsg)) {
                    errorMsg = "发送失败";
                }
                if (!isFinishing()) {
                    ViewUtil.dismissDialog(mProgressDialog);
                }
                ViewUtil.toastMsg(mContext, errorMsg);
                // Stops the countdown and restores the label so the user can request a code again
                // at once.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                    btnGetSecurityCode.setText("获取验证码");
                }
            }

            @Override
            public void onSuccess(BaseModel baseModel) {
                if (!isFinishing()) {
                    ViewUtil.dismissDialog(mProgressDialog);
                }
                String status = baseModel.getStatus();
                // Only status "200" gets a toast; any other status closes the dialog without a
                // message.
                if ("200".equals(status)) {
                    ViewUtil.toastMsg(mContext, "发送成功");
                }
            }
        }, BaseModel.class, false);
    }

    /**
     * Called only from onClick after validation, which has set the nickname tag read below.
     */
    private void doRegister() {
        if (!isFinishing()) {
            mProgressDialog = ViewUtil.showProgressDialog(this);
        }
        // The analytics SDK's anonymous id is sent as the device id of the registering client.
        String distinctId = SensorsDataAPI.sharedInstance().getAnonymousId();
        Map<String, String> params = new HashMap<>();
        params.put("phoneNumber", etUserName.getText().toString());
        params.put("code", etSecurityCode.getText().toString());
        params.put("fullName", etFullName.getText().toString());
        params.put("nickname", (String) etNickName.getTag());
        params.put("password", etPassword.getText().toString());
        params.put("SHDeviceId", distinctId);
        // The headers are built from the same params map that forms the body.
        Call<ResponseBody> call = CommonServiceRx.doRegister(params, HttpService.generateHeaders(params));
        HttpService.getInstance().executeHttp(this, call, new HttpListener<String>() {
            // Set when building or storing the user throws in onDoInBackground; onSuccess then
            // reports failure even if the server answered "200".
            private volatile boolean isStoreFailed = false;

            @Override
            public void onStart() {
            }

            @Override
            public void onDoInBackground(String json) {
                // Parsing failures leave status empty, which skips the whole storage block below.
                super.onDoInBackground(json);
                String status = "";
                String data = "";
                try {
                    JSONObject object = new JSONObject(json);
                    data = object.optString("data");
                    status = object.optString("status");
                } catch (Exception ignored) {
                }
                if ("200".equals(status) && !StringUtil.isStringNullOrEmpty(data)) {
                    try {
                        User user = new User();
                        JSONObject jsonData = new JSONObject(data);
                        user.initWithJson(jsonData.optString("member"));
                        // The locally stored password is AES-encrypted from the field's plain
                        // text, while completeUserInfo sends an MD5 hash of the same text.
                        user.setPassword(AESOperator.getInstance().encrypt(etPassword.getText().toString()));
                        user.setToken(jsonData.optString("token"));
                        // Nothing is stored and no follow-up request is sent unless the reply
                        // carries a non-empty token.
                        if (!StringUtil.isStringNullOrEmpty(user.getToken())) {
                            List<Owner> ownerInfos = new ArrayList<>();
                            JSONArray owners = jsonData.optJSONArray("owner");
                            if (owners != null) {
                                // Each array element is parsed on its own with Gson; elements that
                                // yield null are skipped, so ownerInfos may be shorter than the
                                // array.
                                for (int i = 0; i < owners.length(); i++) {
                                    String ownerJson = owners.optString(i);
                                    Owner owner = new Gson().fromJson(ownerJson, Owner.class);
                                    if (owner != null) {
                                        ownerInfos.add(owner);
                                    }
                                }
                            }
                            // Association is flagged "1" only when at least one owner parsed;
                            // otherwise the User keeps its default.
                            if (ownerInfos.size() > 0) {
                                user.setIsAssociation("1");
                            }
                            user.setLoginStatus("1");
                            user.setOwnerInfos(ownerInfos);
                            // Saves the token and marks the session as online before the user is
                            // made global and written to the database.
                            SPManager.getInstance(mContext).put("token", user.getToken());
                            SPManager.getInstance(mContext).put("isLoginOffline", false);
                            MockLauncherApplicationAgent.setUser(user);
                            UserDao.getInstance().insertOrUpdate(user);
                            // Issued only after the local record is saved, so a failure in any
                            // earlier step skips it.
                            completeUserInfo(user);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isStoreFailed = true;
                    }
                }
            }

            @Override
            public void onSuccess(String json) {
                if (!isFinishing()) {
                    ViewUtil.dismissDialog(mProgressDialog);
                }
                // Starts as the generic failure text and is replaced by the server's message only
                // when the status is not "200" and a message is present.
                String msg = getString(R.string.ebei_register_failure);
                String status = "";
                String data = "";
                try {
                    JSONObject object = new JSONObject(json);
                    data = object.optString("data");
                    status = object.optString("status");
                    if (!"200".equals(status) && !StringUtil.isStringNullOrEmpty(object.optString("message"))) {
                        msg = object.optString("message");
                    }
                } catch (Exception ignored) {
                }
                // Success needs status "200", non-empty data, a non-empty token in the data, and
                // no storage failure. In every other case, including a "200" reply whose storage
                // failed, the toast shows msg.
                if (json != null && "200".equals(status) && !StringUtil.isStringNullOrEmpty(data)) {
                    try {
                        User user = new User();
                        JSONObject jsonData = new JSONObject(data);
                        user.initWithJson(jsonData.optString("member"));
                        user.setToken(jsonData.optString("token"));
                        if (!StringUtil.isStringNullOrEmpty(user.getToken()) && !isStoreFailed) {
                            ViewUtil.toastMsg(mContext, R.string.ebei_register_success);
                            // The stored user was set up in onDoInBackground; this User is built
                            // only to check the token.
                            loginSuccess(user);
                            return;
                        }
                    } catch (Exception ignored) {
                    }
                }
                ViewUtil.toastMsg(mContext, msg);
            }

            @Override
            public void onError(EbeiErrorCode errorCode) {
                String errorMsg = errorCode.getErrorMsg();
                if (StringUtil.isStringNullOrEmpty(errorMsg)) {
                    errorMsg = getString(R.string.ebei_register_failure);
                }
                if (!isFinishing()) {
                    ViewUtil.dismissDialog(mProgressDialog);
                }
                ViewUtil.toastMsg(mContext, errorMsg);
            }
        }, String.class, false);
    }

    private void completeUserInfo(User user) {
        Map<String, String> params = new HashMap<>();
        // The member id comes from the User parsed out of the registration reply.
        params.put("memberId", StringUtil.getDefaultString(user.getUserId()));
        params.put("nickname", (String) etNickName.getTag());
        params.put("password", new MD5().getMD5ofStr(etPassword.getText().toString()));
        List<Owner> ownerInfos = user.getOwnerInfos();
        // isAssociation is sent only when owners exist; otherwise the key is left out.
        if (ownerInfos != null && ownerInfos.size() > 0) {
            params.put("isAssociation", "1");
        }
        Call<ResponseBody> call = HttpService.getInstance().getRxGsonRetrofit().create(HttpCommonServiceRx.class).editUserInfo(params, HttpService.generateHeaders(params));
        // Both callbacks are empty, so the outcome of this request has no effect on the screen or
        // the stored user.
        HttpService.getInstance().executeHttp(this, call, new HttpListener<BaseModel>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(BaseModel baseModel) {
            }

            @Override
            public void onError(EbeiErrorCode errorCode) {
            }
        }, BaseModel.class, false);
    }

    private void registerBroadCast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.kingold.community.ACTION_EXIT_APP");
        registerReceiver(mBroadcastReceiver, filter);
    }

    /**
     * Any broadcast carrying the exit action closes this screen, so a global exit also removes an
     * open sign-up page.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.kingold.community.ACTION_EXIT_APP".equals(action)) {
                finish();
            }
        }
    };

    /**
     * Only sets RESULT_OK and finishes; the caller learns of success through the result code.
     */
    public void loginSuccess(User user) {
        setResult(RESULT_OK);
        finish();
    }
}
