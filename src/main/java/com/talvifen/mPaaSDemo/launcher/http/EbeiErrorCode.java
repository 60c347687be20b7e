package com.talvifen.mPaaSDemo.launcher.http;

/**
 * Error value handed to HttpListener.onError and OnLoadFinishListener.onFailure. The code is -1 for a
 * generic failure, -2 for a load failure or an empty body, -4 for a model whose status is not "200"
 * (the model is then the result), -100 for an invalid token, or the HTTP status. The message may be
 * null, and callers then show their own default.
 */
public class EbeiErrorCode {

    private int errorCode;
    private String errorMsg;
    /**
     * Extra payload, e.g. the failed model or the scanned devices of an open-door attempt.
     */
    private Object result;

    public EbeiErrorCode() {
    }

    public EbeiErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public EbeiErrorCode(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }
}
