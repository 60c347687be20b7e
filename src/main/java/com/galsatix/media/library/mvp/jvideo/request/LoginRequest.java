/*
 * Login request carrying user name and password, posted to baseUrl plus /login. The presenter sets
 * cno through a setter inherited from the base class.
 */
package com.galsatix.media.library.mvp.jvideo.request;

import com.galsatix.media.library.server.ServerConfig;

/**
 * 用户登录
 *
 */

public class LoginRequest extends RequestBase {
    private String psw;
    private String usr;

    public String getPsw() {
        return psw;
    }

    @Override
    public String getUrl() {
        return ServerConfig.baseUrl + "/login";
    }

    public String getUsr() {
        return usr;
    }

    public void setPsw(String psw) {
        this.psw = psw;
    }

    public void setUsr(String usr) {
        this.usr = usr;
    }

    @Override
    public String getLogTag() {
        return "用户登录";
    }
}
