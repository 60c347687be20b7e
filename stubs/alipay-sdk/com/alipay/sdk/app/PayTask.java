// Stand-in for the Alipay pay SDK (com.alipay.sdk, not served by any registry). A billing stand-in:
// no payment can be made through it, so every payment answers unpaid (cancelled by the user).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * The SDK's answer map: resultStatus ("9000" paid, "6001" cancelled by the user), result, memo.
     * Here always unpaid: {resultStatus 6001}.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
