package com.kingold.community.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talvifen.library.util.Log;
import com.talvifen.mPaaSDemo.wxapi.WeiXinUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调页面（登录、分享）。WeChat starts <applicationId>.wxapi.WXEntryActivity, so this class
 * lives in the app's package, not beside WeiXinUtil. The login code goes to LoginActivity as the
 * broadcast ACTION_WEIXIN_LOGIN with extra "weChatCode"; a refused or cancelled login sends it
 * without a code, which LoginActivity reports as a failed login.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		// An intent that is not a WeChat message (or fails its checksum) calls no handler.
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
		Log.d(WXEntryActivity.class, "onResp type=" + resp.getType() + " errCode=" + resp.errCode);
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			String code = resp.errCode == BaseResp.ErrCode.ERR_OK ? ((SendAuth.Resp) resp).code : null;
			sendBroadcast(new Intent(WeiXinUtil.ACTION_WEIXIN_LOGIN).setPackage(getPackageName()).putExtra("weChatCode", code));
		}
		finish();
	}
}
