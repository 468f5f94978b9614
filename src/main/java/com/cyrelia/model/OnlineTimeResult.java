/*
 * Online-time reply holder; each int field stays 0 until its setter runs, and there are no getters
 * here.
 */
package com.cyrelia.model;

/**
 * 在线时长信息
 */
public class OnlineTimeResult extends BaseResult {

    private int loginTime;
    private int isAutonym;
    private int isBanLogin;
    private int isNonage;

    public void setLoginTime(int loginTime) {
        this.loginTime = loginTime;
    }

    public void setIsAutonym(int isAutonym) {
        this.isAutonym = isAutonym;
    }

    public void setIsBanLogin(int isBanLogin) {
        this.isBanLogin = isBanLogin;
    }

    public void setIsNonage(int isNonage) {
        this.isNonage = isNonage;
    }
}
