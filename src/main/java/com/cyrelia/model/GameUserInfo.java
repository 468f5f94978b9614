/*
 * Login reply as KLSDK.sendLogin consumes it. On success that method reads gameToken, time, uid
 * and the two int flags, and passes the whole object to SdkUtils.saveUserUrls. Fields are plain
 * values set through setters, with no validation, so any of them may be null or 0 when the reply
 * lacked it.
 */
package com.cyrelia.model;

import org.json.JSONArray;

/**
 * 注册和登录返回的用户信息
 */
public class GameUserInfo extends BaseResult {

    /**
     * Becomes GameConfig.token and the login result's gametoken, and is saved to LocalDataStore
     * with the account.
     */
    private String gameToken;
    private String time;
    private String uid;
    private String userUrl;
    private String orderUrl;
    private String uname;
    private String pwd;
    private String libaoUrl;
    private String serviceUrl;
    private String valid;
    /**
     * Kept as the JSONArray instance it was set with; nothing here copies or parses it.
     */
    private JSONArray floatMenu;
    private int controlStatus;
    private String controlType;
    private int thresholdValue;
    /**
     * isAutonym and isNonage are copied unchanged into GameConfig on login and reset to 0 there at
     * logout.
     */
    private int isAutonym;
    private int forceAutonym;
    private int isNonage;

    public String getGameToken() {
        return gameToken;
    }

    public void setGameToken(String gameToken) {
        this.gameToken = gameToken;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserUrl() {
        return userUrl;
    }

    public void setUserUrl(String userUrl) {
        this.userUrl = userUrl;
    }

    public String getOrderUrl() {
        return orderUrl;
    }

    public void setOrderUrl(String orderUrl) {
        this.orderUrl = orderUrl;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getLibaoUrl() {
        return libaoUrl;
    }

    public void setLibaoUrl(String libaoUrl) {
        this.libaoUrl = libaoUrl;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public void setValid(String valid) {
        this.valid = valid;
    }

    public void setFloatMenu(JSONArray floatMenu) {
        this.floatMenu = floatMenu;
    }

    public void setControlStatus(int controlStatus) {
        this.controlStatus = controlStatus;
    }

    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

    public void setThresholdValue(int thresholdValue) {
        this.thresholdValue = thresholdValue;
    }

    public int getIsAutonym() {
        return isAutonym;
    }

    public void setIsAutonym(int isAutonym) {
        this.isAutonym = isAutonym;
    }

    public void setForceAutonym(int forceAutonym) {
        this.forceAutonym = forceAutonym;
    }

    public int getIsNonage() {
        return isNonage;
    }

    public void setIsNonage(int isNonage) {
        this.isNonage = isNonage;
    }
}
