/*
 * Links a WeChat profile, passed in the launch intent as a User, to a phone number that is
 * verified by an SMS code. onClick checks the inputs and then either starts a countdown and calls
 * getSecurityCode, or calls doBindWechat. Both requests go through HttpService.executeHttp with
 * listener callbacks. For the bind request, onDoInBackground stores the returned user, token and
 * owners, and onSuccess finishes with RESULT_OK only if that storage did not fail; the
 * isStoreFailed flag carries the outcome between them. The timer field is shared by onClick, the
 * code request's callbacks and onDestroy, and it blocks repeated code requests.
 */
package com.talvifen.mPaaSDemo.launcher.view.homepage;

import android.content.Context;
import android.content.Intent;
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
import com.talvifen.library.util.SPManager;
import com.talvifen.library.util.StringUtil;
import com.talvifen.library.util.ViewUtil;
import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;
import com.talvifen.mPaaSDemo.launcher.R;
import com.talvifen.mPaaSDemo.launcher.bean.Owner;
import com.talvifen.mPaaSDemo.launcher.constants.CommonConstants;
import com.talvifen.mPaaSDemo.launcher.domain.User;
import com.talvifen.mPaaSDemo.launcher.domain.dao.UserDao;
import com.talvifen.mPaaSDemo.launcher.http.EbeiErrorCode;
import com.talvifen.mPaaSDemo.launcher.http.HttpListener;
import com.talvifen.mPaaSDemo.launcher.http.HttpService;
import com.talvifen.mPaaSDemo.launcher.http.model.BaseModel;
import com.talvifen.mPaaSDemo.launcher.http.service.HttpCommonServiceRx;
import com.talvifen.mPaaSDemo.launcher.util.PublicUtil;
import com.talvifen.mPaaSDemo.launcher.view.BaseActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

public class BindWechatActivity extends BaseActivity {
    @BindView(R.id.view_title)
    CommonTitleBar commonTitleBar;
    @BindView(R.id.etUserName)
    EditTextWithClear etUserName;
	@BindView(R.id.etSecurityCode)
	EditTextWithClear etSecurityCode;
	@BindView(R.id.btnGetSecurityCode)
    TextView btnGetSecurityCode;
    @BindView(R.id.btnSubmit)
    TextView btnSubmit;
    private Context mContext;
    private CommonAlertDialog mProgressDialog;
    /**
     * Created in initView, so no request can be sent until onCreate has run.
     */
    private HttpCommonServiceRx CommonServiceRx;
    /**
     * Non-null only while a countdown runs; onClick refuses new code requests while it is set, and
     * onFinish, the code request's onError and onDestroy clear it.
     */
    private CountDownTimer timer;
    /**
     * WeChat profile from the intent's "user" extra; doBindWechat sends its union id, nickname,
     * head image and sex along with the phone number and code.
     */
    private User user;

    @Override
    protected void onCreate(Bundle bundle) {
        // A fresh bundle is created when there is no saved state, so the status-bar colour key is
        // always present in the bundle handed to BaseActivity.onCreate.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt("STATUS_BAR_COLOR", R.color.transparent);
        super.onCreate(bundle);
        setContentView(R.layout.ebei_activity_bind_wechat);
        ButterKnife.bind(this);
        // The status-bar height from ViewUtil becomes the title bar's top padding, so its contents
        // start below the status bar.
        commonTitleBar.setPadding(0, ViewUtil.getStatusBarHeight(this), 0, 0);
        mContext = this;
        Intent intent = getIntent();
        if (intent != null) {
            // The cast assumes the extra was stored as a User; the field stays null when there is
            // no intent.
            user = (User) intent.getSerializableExtra("user");
        }
        initView();
    }

    private void initView() {
        commonTitleBar.setTitleNull();
        commonTitleBar.setBackgroundResource(R.color.ebei_transparent);
        commonTitleBar.setBtnLeftImage(R.drawable.ebei_btn_back_white);
        CommonServiceRx = HttpService.getInstance().getRxGsonRetrofit().create(HttpCommonServiceRx.class);
        etUserName.setIcClear(getResources().getDrawable(R.drawable.ebei_btn_delete_right_white));
		etSecurityCode.setIcClear(getResources().getDrawable(R.drawable.ebei_btn_delete_right_white));
    }

    @OnClick({R.id.btnSubmit, R.id.btnGetSecurityCode})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubmit:
                PublicUtil.hideKeyboard(mContext, view);
                // Each field's hint doubles as its error message, so an empty field toasts its own
                // prompt and nothing is sent.
                if (StringUtil.isStringNullOrEmpty(etUserName.getText().toString())) {
                    ViewUtil.toastMsg(this, etUserName.getHint().toString());
                    return;
                }
				if (StringUtil.isStringNullOrEmpty(etSecurityCode.getText().toString())) {
                    ViewUtil.toastMsg(this, etSecurityCode.getHint().toString());
                    return;
                }
                doBindWechat();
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
                        // Clearing the field re-enables code requests through the guard above.
                        timer = null;
                    }
                }.start();

                // The request is sent after the countdown starts, so a failure in its onError can
                // cancel that countdown.
                getSecurityCode();
                break;
            default:
        }
    }

    /**
     * Sends the phone number, SMS code and WeChat profile as one map, which also feeds
     * HttpService.generateHeaders. The reply is taken as a raw String and parsed by hand in the
     * listener.
     */
    private void doBindWechat() {
        if (!isFinishing()) {
            mProgressDialog = ViewUtil.showProgressDialog(this);
        }

        Map<String, String> params = new HashMap<>();
        params.put("phoneNumber", etUserName.getText().toString());
        params.put("code", etSecurityCode.getText().toString());
        params.put("unionID", user.getUnionId());
        params.put("nickname", user.getNickname());
        params.put("headimg", user.getHeadimg());
        params.put("sex", user.getSex());

        Call<ResponseBody> resultCall = CommonServiceRx.doBindWechat(params, HttpService.generateHeaders(params));
        HttpService.getInstance().executeHttp(this, resultCall, new HttpListener<String>() {
            // Set by onDoInBackground when storing the user throws, and read by onSuccess;
            // volatile makes the write visible if the two callbacks run on different threads.
            private volatile boolean isStoreFailed = false;

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String responseBody) {
                if (!isFinishing()) {
                    ViewUtil.dismissDialog(mProgressDialog);
                }
                // Defaults to the generic failure text; a server message replaces it only when
                // status is not "200" and the message is non-empty.
                String resultMessage = getString(R.string.ebei_bind_failure);
                String status = "", data = "";
                try {
                    JSONObject obj = new JSONObject(responseBody);
                    data = obj.optString("data");
                    status = obj.optString("status");
                    if (!"200".equals(status) && !StringUtil.isStringNullOrEmpty(obj.optString("message"))) {
                        resultMessage = obj.optString("message");
                    }
                } catch (Exception ex) {
                }
                // A malformed body leaves status empty and ends on the failure toast. Success
                // needs status "200", non-empty data, a non-empty token and no storage failure.
                // For example, status "200" with an empty token skips the return and toasts the
                // default failure text, because the server message is only taken for other
                // statuses.
                if (responseBody != null && "200".equals(status) && !StringUtil.isStringNullOrEmpty(data)) {
                    try {
                        // This local shadows the user field and is rebuilt here only to check the
                        // token; the stored copy comes from onDoInBackground.
                        User user = new User();
                        JSONObject obj = new JSONObject(data);
                        user.initWithJson(obj.optString("member"));
                        user.setToken(obj.optString("token"));
                        if (!StringUtil.isStringNullOrEmpty(user.getToken()) && !isStoreFailed) {
                            ViewUtil.toastMsg(mContext, R.string.ebei_bind_success);
                            loginSuccess(user);
                            return;
                        }
                    } catch (Exception ex) {
                    }
                }
                ViewUtil.toastMsg(mContext, resultMessage);
            }

            // Persists the logged-in user and its owners before onSuccess runs
            @Override
            public void onDoInBackground(String responseBody) {
                super.onDoInBackground(responseBody);
                String status = "", data = "";
                try {
                    JSONObject obj = new JSONObject(responseBody);
                    data = obj.optString("data");
                    status = obj.optString("status");
                } catch (Exception ex) {
                }
                // Parses the body the same way onSuccess does; anything other than status "200"
                // with non-empty data stores nothing and leaves isStoreFailed false.
                if ("200".equals(status) && !StringUtil.isStringNullOrEmpty(data)) {
                    try {
                        User user = new User();
                        JSONObject obj = new JSONObject(data);
                        user.initWithJson(obj.optString("member"));
                        user.setToken(obj.optString("token"));
                        // Storage happens only for a non-empty token, the same condition onSuccess
                        // uses to report success.
                        if (!StringUtil.isStringNullOrEmpty(user.getToken())) {
                            List<Owner> ownerList = new ArrayList<>();
                            // Each element of the "owner" array is parsed into an Owner with Gson,
                            // and elements that come back null are skipped; a missing array gives
                            // an empty list.
                            JSONArray owners = obj.optJSONArray("owner");
                            if (owners != null) {
                                Gson gson = new Gson();
                                for (int i = 0; i < owners.length(); i++) {
                                    String ownerStr = owners.optString(i);
                                    Owner newOwner = gson.fromJson(ownerStr, Owner.class);
                                    if (newOwner != null) {
                                        ownerList.add(newOwner);
                                    }
                                }
                            }
                            // The association flag is set to "1" only when at least one owner
                            // parsed.
                            if (ownerList.size() > 0) {
                                user.setIsAssociation("1");
                            }
                            user.setLoginStatus("1");
                            user.setOwnerInfos(ownerList);

                            SPManager.getInstance(mContext).put("token", user.getToken());
                            SPManager.getInstance(mContext).put("isLoginOffline", false);

                            MockLauncherApplicationAgent.setUser(user);
                            UserDao.getInstance().insertOrUpdate(user);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Any exception during parsing or storage sets the flag, so onSuccess
                        // shows the failure toast instead of finishing, even if some of the stores
                        // above already ran.
                        isStoreFailed = true;
                    }
                }
            }

            @Override
            public void onError(EbeiErrorCode errorCode) {
                // Falls back to the generic bind-failure text when the error code carries no
                // message.
                String message = errorCode.getErrorMsg();
                if (StringUtil.isStringNullOrEmpty(message)) {
                    message = getString(R.string.ebei_bind_failure);
                }
                if (!isFinishing()) {
                    ViewUtil.dismissDialog(mProgressDialog);
                }
                ViewUtil.toastMsg(mContext, message);
            }

        }, String.class, false);
    }

	/**
	 * Requests an SMS code for the number in etUserName under the key "mobiles"; unlike the bind
	 * request, it sends no generated headers and parses the reply as a BaseModel.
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
                // Only status "200" shows the success toast; any other status just closes the
                // dialog.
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
                // Cancelling the countdown on failure lets the user ask again at once instead of
                // waiting for it to run out.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                    btnGetSecurityCode.setText("获取验证码");
                }
            }
        }, BaseModel.class, false);
    }

    /**
     * Only reports RESULT_OK and closes the activity; onDoInBackground has already stored the
     * user.
     */
    public void loginSuccess(User user) {
        setResult(RESULT_OK);
        finish();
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
