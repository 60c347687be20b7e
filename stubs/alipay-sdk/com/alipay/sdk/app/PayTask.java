// Stand-in for the Alipay pay SDK (com.alipay.sdk, not served by any registry). A billing stand-in:
// no payment can be made through it, so every payment answers unpaid (cancelled by the user);
// only test code may make it answer paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile Map<String, String> testAnswer;

    public PayTask(Activity activity) {
    }

    /**
     * The SDK's answer map: resultStatus ("9000" paid, "6001" cancelled by the user), result, memo.
     * Here always {resultStatus 6001}, unless a test set another answer.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> answer = testAnswer;
        if (answer != null) {
            return new HashMap<>(answer);
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }

    /** Tests only (refused outside a JUnit run): the answer payV2 gives from now on; null restores unpaid. */
    public static void setAnswerForTest(Map<String, String> answer) {
        try {
            Class.forName("org.junit.runner.JUnitCore");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("PayTask answers can only be set by tests");
        }
        testAnswer = answer;
    }
}
