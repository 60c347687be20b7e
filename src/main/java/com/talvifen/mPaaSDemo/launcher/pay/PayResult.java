/*
 * Wraps the raw payV2 map as two strings; a null map leaves both fields null.
 */
package com.talvifen.mPaaSDemo.launcher.pay;

import java.util.Map;

/**
 * Result of PayTask.payV2: resultStatus ("9000" is success) and result.
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        // A key missing from the map also gives null, so check resultStatus for null before
        // comparing it with "9000".
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
