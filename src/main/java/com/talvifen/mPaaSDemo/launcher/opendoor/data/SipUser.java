/*
 * SIP account settings: proxy address, port, account and stored password. getDecodeSipPwd passes
 * the stored password through AlgorithmUsers.des3DecodeDes and returns the resulting bytes as a
 * String.
 */
package com.talvifen.mPaaSDemo.launcher.opendoor.data;

import com.talvifen.mPaaSDemo.launcher.opendoor.util.AlgorithmUsers;

public class SipUser {
    private String sipProxAddr;
    private String sipPort;
    private String sipAccount;
    private String sipPwd;

    public String getDecodeSipPwd() {
        String decodeSipPwd = null;
        try {
            AlgorithmUsers algorithmUsers = new AlgorithmUsers();
            // Any exception is swallowed, and the method then returns null. The bytes become text
            // in the platform default charset.
            decodeSipPwd = new String(algorithmUsers.des3DecodeDes(getSipPwd()));
        } catch (Exception e) {
        }
        return decodeSipPwd;

    }

    public String getIp() {
        // Joins address and port as host:port; a null part appears as the text null.
        return getSipProxAddr() + ":" + getSipPort();
    }

    public String getSipAccount() {
        return sipAccount;
    }

    public String getSipPort() {
        return sipPort;
    }

    public String getSipProxAddr() {
        return sipProxAddr;
    }

    public String getSipPwd() {
        return sipPwd;
    }

    public void setSipAccount(String sipAccount) {
        this.sipAccount = sipAccount;
    }

    public void setSipPort(String sipPort) {
        this.sipPort = sipPort;
    }

    public void setSipProxAddr(String sipProxAddr) {
        this.sipProxAddr = sipProxAddr;
    }

    public void setSipPwd(String sipPwd) {
        this.sipPwd = sipPwd;
    }

}
