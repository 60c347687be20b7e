/*
 * Plain holder for a user's login fields and avatar resource id, with no checks on any value.
 */
package com.galsatix.media.library.domain;

public class UserInfo {
    private String cno;
    /**
     * passKey and title are carried here, but JvideoPresenter.userLogin reads only cno, usr and
     * psw.
     */
    private String passKey;
    private String psw;
    private String title;
    private String usr;
    /**
     * 头像资源id，默认-1
     */
    private int headPortrait = -1;

    public String getCno() {
        return cno;
    }

    public int getHeadPortrait() {
        return headPortrait;
    }

    public String getPassKey() {
        return passKey;
    }

    public String getPsw() {
        return psw;
    }

    public String getTitle() {
        return title;
    }

    public String getUsr() {
        return usr;
    }

    public void setCno(String cno) {
        this.cno = cno;
    }

    public void setHeadPortrait(int headPortrait) {
        this.headPortrait = headPortrait;
    }

    public void setPassKey(String passKey) {
        this.passKey = passKey;
    }

    public void setPsw(String psw) {
        this.psw = psw;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUsr(String usr) {
        this.usr = usr;
    }
}
