/*
 * Login reply that adds the token string to ResponseBase.
 */
package com.galsatix.media.library.mvp.jvideo.response;

/**
 * 用户登录结果。
 */
public class LoginResponse extends ResponseBase {
    private String token;

    public String getToken() {
        return token;
    }
}
