/*
 * KLSDK.initInterface casts the SdkInit reply to this type and, when result is true, copies sessid
 * into GameConfig.sessionId and token into GameConfig.token.
 */
package com.cyrelia.model;

/**
 * SDK初始化及角色信息上报的返回结果
 */
public class LoginResult extends BaseResult {

    private String token;
    private String sessid;
    private String qq;
    private String phone;
    private String fpwd;
    private String strategySite;
    /**
     * Boxed Boolean, so it stays null, not false, until setBannLogging runs.
     */
    private Boolean bannLogging;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSessid() {
        return sessid;
    }

    public void setSessid(String sessid) {
        this.sessid = sessid;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setFpwd(String fpwd) {
        this.fpwd = fpwd;
    }

    public void setStrategySite(String strategySite) {
        this.strategySite = strategySite;
    }

    public void setBannLogging(Boolean bannLogging) {
        this.bannLogging = bannLogging;
    }
}
