/*
 * Runs the login screen. The user either types an account and password or asks for a WeChat login,
 * whose code comes back through a broadcast and is posted to the server. Results come back through
 * HttpListener callbacks, which either report the failure and restore the form or call
 * loginSuccess(). That method opens the target app with the launch extras appId and pushMsg. Two
 * flags decide what happens next: isWelcomeFinish must be true before loginSuccess() will
 * navigate, and isOpenApp tells onStop to finish the screen. The receiver is registered in
 * onCreate and released in onDestroy.
 */
package com.talvifen.mPaaSDemo.launcher.view.homepage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talvifen.library.ui.EditTextWithClear;
import com.talvifen.library.ui.dialog.CommonAlertDialog;
import com.talvifen.library.ui.dialog.CommonAlertDialogFragment;
import com.talvifen.library.util.CommonUtil;
import com.talvifen.library.util.SPManager;
import com.talvifen.library.util.StringUtil;
import com.talvifen.library.util.ViewUtil;
import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;
import com.talvifen.mPaaSDemo.launcher.R;
import com.talvifen.mPaaSDemo.launcher.domain.User;
import com.talvifen.mPaaSDemo.launcher.domain.dao.UserDao;
import com.talvifen.mPaaSDemo.launcher.http.AESOperator;
import com.talvifen.mPaaSDemo.launcher.http.EbeiErrorCode;
import com.talvifen.mPaaSDemo.launcher.http.HttpListener;
import com.talvifen.mPaaSDemo.launcher.http.HttpService;
import com.talvifen.mPaaSDemo.launcher.http.service.HttpCommonServiceRx;
import com.talvifen.mPaaSDemo.launcher.util.ApplicationUtil;
import com.talvifen.mPaaSDemo.launcher.util.PublicUtil;
import com.talvifen.mPaaSDemo.launcher.view.BaseActivity;
import com.talvifen.mPaaSDemo.wxapi.WeiXinUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {
    @BindView(R.id.etUserName)
    EditTextWithClear etUserName;
    @BindView(R.id.etPassword)
    EditTextWithClear etPassword;
    @BindView(R.id.btnLogin)
    TextView btnLogin;
    @BindView(R.id.loginFrame)
    LinearLayout loginFrame;
    @BindView(R.id.welcomeView)
    View welcomeView;
    @BindView(R.id.ivTogglePassword)
    ToggleButton ivTogglePassword;
    @BindView(R.id.checkRemember)
    CheckBox rememberCheckBox;

    /**
     * Set to this in onCreate. Click handlers and HTTP callbacks use it, so nothing that reads it
     * may run before onCreate.
     */
    private Context mContext;
    private String mAction;
    private boolean isLogout;
    /**
     * Read from the launch intent and handed to PublicUtil.openApp, together with pushMsg, once
     * login succeeds.
     */
    private String appId;
    /**
     * Set true only by the else branch of initView. While it is false, showLoginFrame leaves the
     * welcome view alone and loginSuccess() stops before it navigates.
     */
    private boolean isWelcomeFinish = false;
    /**
     * Set true by loginSuccess() and cleared by showLoginFrame. No code shown here reads it.
     */
    private boolean isLoginSuccess = false;
    private Bundle pushMsg;

    /**
     * Set after the target app is opened, so that onStop finishes this screen.
     */
    private boolean isOpenApp;

    /**
     * Each showProgress call replaces this reference, so dismissProgress closes only the most
     * recent dialog.
     */
    private CommonAlertDialog mProgressDialog;

    @OnClick({R.id.btnLogin,
            R.id.btnRegister,
            R.id.tvForgetPassword,
            R.id.btnLoginWeiXin})
    void onClick(View view) {
        // Handles the four views that LoginActivity_ViewBinding wires to this method.
        switch (view.getId()) {
            case R.id.btnLogin:
                PublicUtil.hideKeyboard(mContext, view);
                // The account is checked first, so if both fields are empty only the account
                // message is shown.
                if (StringUtil.isStringNullOrEmpty(etUserName.getText().toString())) {
                    ViewUtil.toastMsg(this, R.string.ebei_login_account_null);
                } else if (StringUtil.isStringNullOrEmpty(etPassword.getText().toString())) {
                    ViewUtil.toastMsg(this, R.string.ebei_login_password_null);
                } else {
                    // Saves the remember choice before the request runs, whether or not login then
                    // succeeds. Only the flag is written here; initView reads the encrypted
                    // password from userPassword.
                    SPManager.getInstance(mContext).put("isRememberPwd", rememberCheckBox.isChecked());
                    String pwd = etPassword.getText().toString();
                    doLogin(etUserName.getText().toString(), pwd);
                }
                break;
            case R.id.btnRegister:
                // Request code 1 is also used by doBindWeiXin. onActivityResult treats RESULT_OK
                // for code 1 as a completed login.
                startActivityForResult(new Intent(this, RegisterActivity.class), 1);
                break;
            case R.id.tvForgetPassword:
                // onActivityResult has no branch for request code 2, so returning from this screen
                // changes nothing.
                startActivityForResult(new Intent(this, ForgetPasswordActivity.class), 2);
                break;
            case R.id.btnLoginWeiXin:
                // The WeChat code does not come back from this call. It arrives later as an
                // ACTION_WEIXIN_LOGIN broadcast, which mBroadcastReceiver handles.
                if (!WeiXinUtil.getInstance().isWeixinAvilible(mContext)) {
                    ViewUtil.toastMsg(mContext, "请安装微信");
                } else {
                    getWeiXinCode();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The system passes null on a first launch, so a bundle is created here to hold the
        // status-bar colour entry before super.onCreate receives it.
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }
        savedInstanceState.putInt("STATUS_BAR_COLOR", R.color.transparent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebei_activity_login);
        ButterKnife.bind(this);
        // Pads the top by the status bar height so the content starts below the transparent status
        // bar.
        findViewById(R.id.scrollView).setPadding(0, ViewUtil.getStatusBarHeight(this), 0, 0);
        mContext = this;
        // A missing network only produces a warning; the form stays usable.
        if (!CommonUtil.isNetworkAvailable(this)) {
            ViewUtil.toastMsg(this, R.string.ebei_network_disconnect);
        }
        ApplicationUtil.getInstance().removeAllDialog(this);
        Intent intent = getIntent();
        // The extras are kept in fields so loginSuccess() can pass appId and pushMsg on later.
        if (intent != null) {
            mAction = intent.getAction();
            isLogout = intent.getBooleanExtra("isLogout", false);
            appId = intent.getStringExtra("appId");
            pushMsg = intent.getBundleExtra("pushMsg");
        }
        initView();
        registerBroadCast();

        PublicUtil.checkVersion(mContext);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SPManager.getInstance(this).put("isAPPExit", true);
    }

    /**
     * 初始化页面，将视图控件对象及变量赋值
     */
    private void initView() {
        welcomeView.setVisibility(View.GONE);
        etUserName.setIcClear(getResources().getDrawable(R.drawable.ebei_btn_delete_right_white));
        etPassword.setIcClear(getResources().getDrawable(R.drawable.ebei_btn_delete_right_white));
        // Limits the account field to 11 characters.
        ViewUtil.setEditTextMaxLength(etUserName, 11);
        // The stored flag defaults to true, so this branch runs only after false has been stored.
        // It writes true back, so the logout dialog appears once. In this branch isWelcomeFinish
        // stays false.
        if (!SPManager.getInstance(this).get("isLoginOfflineRemind", true)) {
            SPManager.getInstance(this).put("isLoginOfflineRemind", true);
            // 对话框须由本界面（FragmentActivity）弹出，Application 无法显示
            final Context context = this;
            CommonAlertDialogFragment dialog = ViewUtil.getAlertDialog(context, "",
                    context.getString(R.string.login_with_another_client),
                    new CommonAlertDialogFragment.OnBtnClickListener() {
                        @Override
                        public void onClick(View v, CommonAlertDialogFragment dialog) {
                            ViewUtil.dismissDialog(dialog);
                            PublicUtil.doLogout(context);
                        }
                    }, null, "", "");
            // With the cancel button hidden, the dialog can only be closed through the logout
            // button.
            dialog.setCancelButtonVisible(false);
            ViewUtil.showCommonDialog(context, dialog);
        } else {
            // 此处控制登录动画效果是否开始进行
            isWelcomeFinish = true;
            // Prefills the account saved under userAccount. showUserAccount ignores the empty
            // second argument.
            showUserAccount(SPManager.getInstance(mContext).get("userAccount", ""), "");

            // 初始化加载登录、注册页面
            showLoginFrame();
        }

        // Switches the password between plain and masked text while keeping the cursor position.
        ivTogglePassword.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    int index = etPassword.getSelectionStart();
                    int maxIndex = etPassword.getText().toString().length();
                    // Clamps the cursor to the text end. With text of length 8, a selection of -1
                    // or 8 becomes 8, and a selection of 3 stays 3.
                    if (index <= -1 || index >= maxIndex) {
                        index = maxIndex;
                    }
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    etPassword.setSelection(index);
                    ivTogglePassword.setBackgroundResource(R.drawable.ic_password_visible);
                } else {
                    int index = etPassword.getSelectionStart();
                    int maxIndex = etPassword.getText().toString().length();
                    if (index <= -1 || index >= maxIndex) {
                        index = maxIndex;
                    }
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    etPassword.setSelection(index);
                    ivTogglePassword.setBackgroundResource(R.drawable.ic_password_invisible);
                }
                // Reports the toggle to the analytics SDK as a click.
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            }
        });

        // When remember is on, the stored password is decrypted and filled in, but only if the
        // result is non-empty.
        boolean isRemember = SPManager.getInstance(mContext).get("isRememberPwd", false);
        rememberCheckBox.setChecked(isRemember);
        if (isRemember) {
            String pwd = AESOperator.getInstance().decrypt(SPManager.getInstance(mContext).get("userPassword", ""));
            if (!StringUtil.isStringNullOrEmpty(pwd)) {
                etPassword.setText(pwd);
            }
        }
    }

    /**
     * Only the account field is filled; userPwd is not used.
     */
    public void showUserAccount(String userName, String userPwd) {
        etUserName.setText(StringUtil.getDefaultString(userName));
    }


    /**
     * 登录失败时的处理工作
     */
    private void loginFail(String message) {
        // Shows the message, resets the form state, then closes the progress dialog.
        showLoginResult(message);
        showLoginFrame();
        dismissProgress();
    }

    /**
     * 注册广播
     */
    private void registerBroadCast() {
        // Listens for the exit action and the WeChat login action that mBroadcastReceiver handles.
        IntentFilter mFilter = new IntentFilter();
        // 注册广播接收器
        mFilter.addAction("com.kingold.community.ACTION_EXIT_APP");
        mFilter.addAction("com.kingold.community.ACTION_WEIXIN_LOGIN");
        registerReceiver(mBroadcastReceiver, mFilter);
    }

    /**
     * 显示登录结果
     */
    public void showLoginResult(String msg) {
        // An empty or null message produces no toast, so a failure without text is silent.
        if (!StringUtil.isStringNullOrEmpty(msg)) {
            ViewUtil.toastMsg(this, msg);
        }
    }

    /**
     * msg is not shown; the dialog comes from ViewUtil.showProgressDialog.
     */
    public void showProgress(String msg) {
        mProgressDialog = ViewUtil.showProgressDialog(this);
    }

    public void dismissProgress() {
        ViewUtil.dismissDialog(mProgressDialog);
    }

    /**
     * Clears the success flag. The welcome view is hidden only after the welcome step has
     * finished.
     */
    public void showLoginFrame() {
        isLoginSuccess = false;
        if (!isWelcomeFinish) return;
        welcomeView.setVisibility(View.GONE);
    }

    /**
     * 账号密码登录方式请求数据
     */
    public void doLogin(String account, String psw) {
        // PublicUtil.doLoginApp runs the request. onStart shows progress, onError goes to
        // loginFail, and onSuccess goes to loginSuccess().
        final Context context = mContext;
        PublicUtil.doLoginApp(context, account, psw, new HttpListener() {
            @Override
            public void onStart() {
                showProgress(context.getString(R.string.ebei_login_doing));
            }

            @Override
            public void onError(EbeiErrorCode errorCode) {
                loginFail(errorCode.getErrorMsg());
            }

            @Override
            public void onSuccess(Object jsonObject) {
                loginSuccess();
            }
        });
    }

    /**
     * 登陆成功后存储用户信息
     */
    public void loginSuccess(User user) {
        // Marks the user as logged in with status "1", makes it the agent's current user and saves
        // it through UserDao. The WeChat path calls this from onDoInBackground.
        user.setLoginStatus("1");
        MockLauncherApplicationAgent.setUser(user);
        UserDao.getInstance().insertOrUpdate(user);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 comes back from either the register screen or the bind screen. RESULT_OK from
        // either counts as a login.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            loginSuccess();
        }
    }

    /**
     * 广播接收器
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The exit action closes this screen. The WeChat action carries the code under
            // weChatCode.
            String reAction = intent.getAction();
            if ("com.kingold.community.ACTION_EXIT_APP".equals(reAction)) {
                finish();
            } else if ("com.kingold.community.ACTION_WEIXIN_LOGIN".equals(reAction)) {
                if (intent != null) {
                    String code = intent.getStringExtra("weChatCode");
                    // An empty code is reported as a login failure, and no request is sent.
                    if (StringUtil.isStringNullOrEmpty(code)) {
                        ViewUtil.toastMsg(mContext, R.string.ebei_login_failure);
                    } else {
                        doWeiXinLogin(code);
                    }
                }
            }
        }
    };

    /**
     * 登陆成功之后的操作
     */
    public void loginSuccess() {
        // 设置登录成功
        isLoginSuccess = true;
        // 重新设置请求工具
        HttpService.getInstance().resetHttp();
        // Both the success flag and the HTTP reset happen before this check. Navigation is skipped
        // while the welcome step is unfinished, for example after the offline reminder dialog.
        if (!isWelcomeFinish) return;
        PublicUtil.doLogin((Activity) mContext);
        PublicUtil.openApp(appId, pushMsg);
        isOpenApp = true;
    }

    /**
     * Starts the WeChat authorisation; its result comes back through mBroadcastReceiver.
     */
    public void getWeiXinCode() {
        WeiXinUtil.getInstance().doLogin();
    }

    /**
     * 微信登录
     */
    public void doWeiXinLogin(String code) {
        final Context context = mContext;
        // Clears the saved token. It stays empty unless onDoInBackground stores a new one.
        SPManager.getInstance(context).put("token", "");
        String shDeviceId = "";
        // If the analytics call throws, SHDeviceId is sent as an empty string.
        try {
            shDeviceId = SensorsDataAPI.sharedInstance().getAnonymousId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 加载Call接口，便于后续调用执行访问
        HttpCommonServiceRx service = HttpService.getInstance().getRxGsonRetrofit().create(HttpCommonServiceRx.class);
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("weChatCode", code);
        requestParams.put("deviceType", "1");
        requestParams.put("mac", CommonUtil.getLocalMacAddress(mContext));
        requestParams.put("SHDeviceId", shDeviceId);
        // The headers are generated from the same parameter map that is sent as the body.
        Call<ResponseBody> habitualResidence = service.doLoginByWechat(requestParams, HttpService.generateHeaders(requestParams));
        HttpService.getInstance().executeHttp(context, habitualResidence, new HttpListener<String>() {

            @Override
            public void onError(EbeiErrorCode errorCode) {
                String errorMsg = errorCode.getErrorMsg();
                // Falls back to the generic failure text when the server sends no message.
                errorMsg = StringUtil.isStringNullOrEmpty(errorMsg) ? context.getString(R.string.ebei_login_failure) : errorMsg;
                loginFail(errorMsg);
            }

            @Override
            public void onStart() {
                // 请求前执行此处分方法中的逻辑
                showProgress(context.getString(R.string.ebei_login_doing));
            }

            // Written in onDoInBackground and read in onSuccess, hence volatile. It turns a parse
            // failure during storage into a generic failure.
            private volatile boolean isStoreFailed = false;

            @Override
            public void onDoInBackground(String response) {
                super.onDoInBackground(response);
                // Stores the token, clears isLoginOffline and saves the user only when the
                // response's data holds a non-empty token.
                if (!StringUtil.isStringNullOrEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String data = jsonObject.optString("data");
                        if (!StringUtil.isStringNullOrEmpty(data)) {
                            User user = new User();
                            user.initWithJson(data);
                            if (!StringUtil.isStringNullOrEmpty(user.getToken())) {
                                SPManager.getInstance(context).put("token", user.getToken());
                                SPManager.getInstance(context).put("isLoginOffline", false);
                                loginSuccess(user);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isStoreFailed = true;
                    }
                }
            }

            @Override
            public void onSuccess(String response) {
                String message = context.getString(R.string.ebei_login_failure);
                // When storage failed in onDoInBackground, the generic failure is shown and the
                // response is not parsed again.
                if (isStoreFailed) {
                    loginFail(message);
                    return;
                }
                if (!StringUtil.isStringNullOrEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String data = jsonObject.optString("data");
                        if (!StringUtil.isStringNullOrEmpty(data)) {
                            User user = new User();
                            user.initWithJson(data);
                            // A member with a token logs in. A member without a token falls
                            // through to the message handling below. A non-member gets the
                            // progress dialog closed first and is then sent to the bind screen.
                            if (user.isHasMember()) {
                                // 已注册会员
                                if (!StringUtil.isStringNullOrEmpty(user.getToken())) {
                                    loginSuccess();
                                    return;
                                }
                            } else {
                                // 未注册会员，跳转至绑定微信界面
                                dismissProgress();
                                doBindWeiXin(user);
                                return;
                            }
                        }
                        // A non-empty server message replaces the default text. Parse errors are
                        // swallowed, so the default is kept.
                        String msg = jsonObject.optString("message");
                        if (!StringUtil.isStringNullOrEmpty(msg)) {
                            message = jsonObject.optString("message");
                        }
                    } catch (Exception e) { }
                }
                // For example, a response {"data":"","message":"x"} ends here and shows "x".
                loginFail(message);
            }
        }, String.class, false);
    }

    /**
     * Uses request code 1, so RESULT_OK from the bind screen completes the login through
     * onActivityResult.
     */
    private void doBindWeiXin(User user) {
        Intent intent = new Intent(mContext, BindWechatActivity.class);
        intent.putExtra("user", user);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver that registerBroadCast added and closes any open progress
        // dialog.
        super.onDestroy();
        // 注销广播接收器
        unregisterReceiver(mBroadcastReceiver);
        dismissProgress();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Once the target app has been opened, this screen finishes when it is hidden, so Back
        // does not return to it.
        if (isOpenApp) {
            finish();
        }
    }
}
