/*
 * Handles two broadcast actions raised from notifications. The view-init action marks the message
 * view as started in shared preferences, runs the login-message step and, at most once, forwards a
 * stored ad page to the web layer. The push action flattens the "pushMsg" bundle into a JSON
 * object and opens the GalsaTix SDK for type "99" messages. It then either hands the payload to
 * the running app or starts MainActivity with the bundle.
 */
package com.talvifen.mPaaSDemo.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvifen.library.util.Log;
import com.talvifen.library.util.SPManager;
import com.talvifen.mPaaSDemo.launcher.MainActivity;
import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;
import com.talvifen.mPaaSDemo.launcher.domain.EMessage;
import com.talvifen.mPaaSDemo.launcher.opendoor.util.GalsaTixUtil;
import com.talvifen.mPaaSDemo.launcher.util.ApplicationUtil;
import com.talvifen.mPaaSDemo.launcher.util.PublicUtil;

import org.json.JSONException;

public class AJNotificationReceiver extends BroadcastReceiver{

	public static final String MESSAGE_VIEW_INIT = "NEBULANOTIFY_messageViewInit";
	public static final String MESSAGE_PUSH_SERVICE = "NEBULANOTIFY_pushService";

	private static final String notificationPre = "NEBULANOTIFY_";

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent == null) return;
		String action = intent.getAction();
		Log.i("AJNotificationReceiver action = " + action);
		if(MESSAGE_VIEW_INIT.equals(action)) {
			//开启应用
			SPManager.getInstance(MockLauncherApplicationAgent.getContext()).put(MESSAGE_VIEW_INIT, true);
			PublicUtil.doLoginMessage(context);
			String pageParams = SPManager.getInstance(MockLauncherApplicationAgent.getContext()).get("adClickPage", "");
			int isFirstClickAD = SPManager.getInstance(MockLauncherApplicationAgent.getContext()).get("adClickPageCount",-1);

			// The count must be exactly 0 and the page non-empty; the default of -1 skips this
			// branch, and setting the count to 1 below makes any later broadcast skip it too.
			if(isFirstClickAD == 0 && !"".equals(pageParams)){
				SPManager.getInstance(MockLauncherApplicationAgent.getContext()).put("adClickPageCount",1);

				final JSONObject params=JSON.parseObject(pageParams);
				// A Handler built without a looper binds to the thread running onReceive; the 500
				// ms delay only defers the web call.
				Handler mHandler = new Handler() {
					public void handleMessage(Message message) {
						PublicUtil.sendDataWarpToWeb("click_ADPage_notification", params, null);
					}
				};
				mHandler.sendEmptyMessageDelayed(0, 500);
			}




		}else if(MESSAGE_PUSH_SERVICE.equals(action)) {
			//开启应用
			Bundle bundle = intent.getBundleExtra("pushMsg");
			JSONObject param = new JSONObject();

			// Every value is read with getString, so each bundle entry ends up in param as a
			// string or null.
			for(String key : bundle.keySet()){
				param.put(key, bundle.getString(key));
			}

			Log.i("AJNotificationReceiver : param = " + param);

			//判断是否为接口
			if("99".equals(param.getString("messageType"))||"99".equals(param.getString("type"))){//接口消息

				EMessage message = new EMessage();
				message.setMessageType("99");

				if(param.containsKey("appPushParam")){
					String extraParams = param.getString("appPushParam");

					try {
						org.json.JSONObject object = new org.json.JSONObject(extraParams);
						extraParams = object.optString("extraParams");
						GalsaTixUtil.doOpenGalsaTixSDK(extraParams);
					} catch(JSONException e) {
						e.printStackTrace();
					}
				} else if(param.containsKey("extraParams")){
					GalsaTixUtil.doOpenGalsaTixSDK(param.getString("extraParams"));
				}

			}

			// Alive means the activity list kept by ApplicationUtil is non-empty. A receiver
			// context is not an activity, so the new-task flag is needed to launch MainActivity.
			if(ApplicationUtil.getInstance().isAppAlive()) {
				PublicUtil.sendDataWarpToWeb("click_remote_notification", param, null);
				PublicUtil.setTopApp(context);
			} else {
				Intent i = new Intent(context, MainActivity.class);
				i.putExtra("pushMsg", bundle);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		}
	}
}
