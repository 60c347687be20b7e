/*
 * Checks WeChat payment started from the H5 page. Each test opens the community H5 app, calls the
 * bridge's payByApp with payType 1 and an order JSON, and reads the single result the bridge
 * collects for the page. Without WeChat, or with a broken order, that result comes back without
 * WeChat being involved. With WeChat installed, the PayReq is read back from the intent to WeChat,
 * and the result arrives only after a PayResp is delivered to WXPayEntryActivity.
 */
package com.kingold.community.wxapi;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebulacore.H5BridgeImpl;
import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.kingold.community.wxapi.WeChatTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The page's payByApp with WeChat (payType 1): the pay request the SDK hands WeChat, and WeChat's
 * result delivered to WXPayEntryActivity, which reaches the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MockLauncherApplicationAgent.class)
public class WXPayEntryActivityTest {
    /**
     * The test expects sub_appid, sub_mch_id, prepay_id, nonce_str, time_start and sign to become
     * the PayReq's appId, partnerId, prepayId, nonceStr, timeStamp and sign.
     */
    private static final String ORDER = "{\"sub_appid\":\"wx0123456789abcdef\",\"nonce_str\":\"n0nce\",\"sign\":\"C0FFEE\","
            + "\"sub_mch_id\":\"1900000109\",\"prepay_id\":\"wx201410272009395522657a690389285100\",\"time_start\":\"1414488825\"}";
    private WeChatTestSupport weChat;
    private H5BridgeImpl bridge;

    @Before
    public void setUp() throws Exception {
        weChat = new WeChatTestSupport();
        // Waits until the app with APP_ID is registered, opens it and returns the page's bridge,
        // which collects the results sent to the page.
        bridge = weChat.openH5App();
    }

    private void pay(String orderString) {
        JSONObject params = new JSONObject();
        params.put("payType", "1");
        params.put("orderString", orderString);
        bridge.call("payByApp", params.toJSONString(), null);
        // Runs the main looper so work the call posted there has happened before the test checks
        // anything.
        WeChatTestSupport.idle();
    }

    private JSONObject pageResult() throws Exception {
        // Waits first because the result may need further looper turns; then exactly one result is
        // required, so a duplicate answer to the page fails the test.
        await(() -> !bridge.getResults().isEmpty());
        assertEquals(1, bridge.getResults().size());
        return bridge.getLastResult();
    }

    private static PayResp payResult(int errCode, String errStr) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.errStr = errStr;
        // The prepay id WeChat would echo back, the same as in ORDER.
        resp.prepayId = "wx201410272009395522657a690389285100";
        return resp;
    }

    @Test
    public void withoutWeChatThePageIsAskedToInstallIt() throws Exception {
        pay(ORDER);
        JSONObject result = pageResult();
        assertEquals("-1", result.getString("resultCode"));
        assertEquals("请安装微信！", result.getString("msg"));
    }

    @Test
    public void payRequestGoesToWeChatAndThePaidResultReachesThePage() throws Exception {
        weChat.installWeChat();
        pay(ORDER);

        // nextStarted without waiting: the intent to WeChat must already be started once pay has
        // idled the looper.
        Intent toWeChat = weChat.nextStarted(WeChatTestSupport.WECHAT_PAY_ENTRY);
        assertNotNull(toWeChat);
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        PayReq req = new PayReq();
        req.fromBundle(toWeChat.getExtras());
        assertEquals("wx0123456789abcdef", req.appId);
        assertEquals("1900000109", req.partnerId);
        assertEquals("wx201410272009395522657a690389285100", req.prepayId);
        assertEquals("n0nce", req.nonceStr);
        assertEquals("1414488825", req.timeStamp);
        // packageValue is not in the order; the app sets this fixed value itself.
        assertEquals("Sign=WXPay", req.packageValue);
        assertEquals("C0FFEE", req.sign);
        // The page gets nothing until WeChat answers.
        assertTrue(bridge.getResults().isEmpty());

        WXPayEntryActivity entry = weChat.deliverFromWeChat(WXPayEntryActivity.class, payResult(BaseResp.ErrCode.ERR_OK, null));

        assertTrue(entry.isFinishing());
        // A PayResp with ERR_OK reaches the page as resultCode 1.
        assertEquals("1", pageResult().getString("resultCode"));
    }

    @Test
    public void cancelledPayReachesThePageWithWeChatsCode() throws Exception {
        weChat.installWeChat();
        pay(ORDER);

        weChat.deliverFromWeChat(WXPayEntryActivity.class, payResult(BaseResp.ErrCode.ERR_USER_CANCEL, null));

        JSONObject result = pageResult();
        // WeChat's ERR_USER_CANCEL reaches the page unchanged as resultCode -2, with the failure
        // message.
        assertEquals("-2", result.getString("resultCode"));
        assertEquals("支付失败", result.getString("msg"));
    }

    @Test
    public void anOrderWithoutItsPrepayIdIsNotSent() throws Exception {
        weChat.installWeChat();
        // Renaming the key removes prepay_id; the page then gets an error result and no pay
        // request reaches WeChat.
        pay(ORDER.replace("prepay_id", "prepay"));

        JSONObject result = pageResult();
        assertEquals("-1", result.getString("resultCode"));
        assertEquals("发生异常", result.getString("msg"));
        assertNull(weChat.nextStarted(WeChatTestSupport.WECHAT_PAY_ENTRY));
    }
}
