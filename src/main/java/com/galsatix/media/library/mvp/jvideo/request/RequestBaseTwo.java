/*
 * Base for requests that supply only their URL and a log tag.
 */
package com.galsatix.media.library.mvp.jvideo.request;

/**
 * 不带账号编号的请求基类。
 */
public abstract class RequestBaseTwo {
    public abstract String getUrl();

    /**
     * 日志中的请求名称。
     */
    public abstract String getLogTag();
}
