/*
 * Checked exception that reuses the cause's message and keeps the cause attached.
 */
package com.galsatix.media.library.presenter;

/**
 * 请求失败：网络错误、HTTP 错误码或结果解析失败。
 */
public class JsHttpException extends Exception {
    public JsHttpException(Exception cause) {
        super(cause.getMessage(), cause);
    }
}
