/*
 * Serializable response envelope with plain getters and setters and no logic of its own.
 * BaseSubscriber reads only status and message from it; the retCode/retMsg/retData and
 * error/error_description groups are just stored and returned as set.
 */
package com.talvifen.mPaaSDemo.launcher.http.model;

import java.io.Serializable;

public class BaseModel implements Serializable {
    /**
     * Null or any value other than the exact string "200" makes BaseSubscriber.onNext treat the
     * response as failed and keep it from onLoadData.
     */
    private String status;
    /**
     * On a failed status, a non-empty message becomes the toast text and the hook's error message;
     * when empty, the whole model goes to the hook instead.
     */
    private String message;
    private int count;
    private Object data;
    private String retCode;
    private String retMsg;
    private Object retData;
    private String error;
    private String error_description;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public int getCount() {
        return count;
    }

    public Object getData() {
        return data;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

    public void setRetData(Object retData) {
        this.retData = retData;
    }
	
	public String getRetCode() {
		return retCode;
	}

    public String getRetMsg() {
        return retMsg;
    }

    public Object getRetData() {
        return retData;
    }

    public String getError() {
        return error;
    }

    public String getError_description() {
        return error_description;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setError_description(String error_description) {
        this.error_description = error_description;
    }
}
