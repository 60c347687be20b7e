/*
 * Screen the WeChat SDK opens with a payment result. It lets the IWXAPI parse the intent,
 * rebroadcasts pay responses inside the app, and finishes every time.
 */
package com.kingold.community.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talvifen.library.util.Log;
import com.talvifen.mPaaSDemo.wxapi.WeiXinUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付回调页面。WeChat starts <applicationId>.wxapi.WXPayEntryActivity with the pay result;
 * it goes to the page's payByApp (MyJSApiPlugin) as the broadcast ACTION_WEIXIN_PAY with int
 * "errorCode" (0 = paid, -1 = failed, -2 = cancelled) and String "errorMsg".
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Updates getIntent so later reads see this launch rather than the first one.
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		// A false return means no handler ran, so the screen has to close itself here.
		if (!WeiXinUtil.getInstance().getIWXAPI().handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(WXPayEntryActivity.class, "onResp type=" + resp.getType() + " errCode=" + resp.errCode);
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// setPackage keeps the broadcast inside this app; responses of any other type are
			// dropped.
			sendBroadcast(new Intent(WeiXinUtil.ACTION_WEIXIN_PAY).setPackage(getPackageName())
					.putExtra("errorCode", resp.errCode).putExtra("errorMsg", resp.errStr));
		}
		finish();
	}
}
