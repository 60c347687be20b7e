/*
 * Common reply fields: a success flag that defaults to false, and an optional message.
 */
package com.galsatix.media.library.mvp.jvideo.response;

/**
 * 视频服务的结果：是否成功与提示信息。
 */
public class ResponseBase {
    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
