/*
 * Base for requests that carry an account number; Gson serializes cno together with the subclass
 * fields.
 */
package com.galsatix.media.library.mvp.jvideo.request;

/**
 * 带账号编号（cno）的请求基类。
 */
public abstract class RequestBase {
    private String cno;

    public void setCno(String cno) {
        this.cno = cno;
    }

    public abstract String getUrl();

    /**
     * 日志中的请求名称。
     */
    public abstract String getLogTag();
}
