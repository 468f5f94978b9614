/*
 * Turns JSON response bodies into the model objects that ResponseParser returns, with one static
 * method per kind of reply. Each method reads the top-level result flag and msg with opt getters,
 * so missing keys become false, "" or 0 instead of errors. parseSdkInit also writes display
 * settings into static GameConfig fields, and parsePayInfo reads GameConfig back as a fallback, so
 * these methods share state with the rest of the program. Where a method dereferences data without
 * a null check, an absent data object throws; ResponseParser catches that and returns null.
 */
package com.cyrelia.network.api;

import com.cyrelia.config.GameConfig;
import com.cyrelia.model.BaseResult;
import com.cyrelia.model.GameUserInfo;
import com.cyrelia.model.LoginResult;
import com.cyrelia.model.OnlineTimeResult;
import com.cyrelia.model.PayItem;
import com.cyrelia.model.PayListResult;
import com.cyrelia.model.PayUrlResult;
import com.cyrelia.model.ResCertificate;
import com.cyrelia.model.UpdateResult;
import com.cyrelia.othersdk.gdtsdk.GdtData;
import com.cyrelia.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 响应数据解析
 */
public class ResponseParsers {

    /**
     * 解析SDK初始化及角色信息数据
     */
    public static Object parseSdkInit(String jsonData) throws JSONException {
        // Used for both SDK init and role info replies; the result object is filled first so the
        // early return still carries result and msg.
        LoginResult loginResult = new LoginResult();
        JSONObject jo = new JSONObject(jsonData);

        boolean success = jo.optBoolean("result");
        loginResult.setResult(success);
        loginResult.setMsg(jo.optString("msg"));
        if (success) {
            JSONObject data = jo.optJSONObject("data");
            // A successful reply without data returns only result and msg and leaves GameConfig
            // untouched.
            if (data == null) {
                return loginResult;
            }
            loginResult.setToken(data.optString("token"));
            loginResult.setSessid(data.optString("sessid"));
            loginResult.setQq(data.optString("qq"));
            loginResult.setPhone(data.optString("phone"));
            loginResult.setFpwd(data.optString("fpwd"));
            loginResult.setStrategySite(data.optString("strategy_site"));
            loginResult.setBannLogging(data.optBoolean("bannlogging"));
            // These static GameConfig fields are shared program-wide and are overwritten on every
            // successful reply that has data.
            GameConfig.agree = data.optString("agree");
            GameConfig.logoImg = data.optString("logo_img");
            GameConfig.floatImg = data.optString("float_img");
            // optInt yields 0 when minutetime is missing or not numeric.
            GameConfig.minuteTime = data.optInt("minutetime");
            Logger.d("logo_img=" + GameConfig.logoImg);
            Logger.d("float_img=" + GameConfig.floatImg);
        }
        return loginResult;
    }

    /** 解析更新接口数据 */
    public static Object parseUpdate(String jsonData) throws JSONException {
        UpdateResult uResult = new UpdateResult();
        JSONObject jo = new JSONObject(jsonData);

        boolean success = jo.optBoolean("result");
        uResult.setResult(success);
        uResult.setMsg(jo.optString("msg"));
        if (success) {
            JSONObject data = jo.optJSONObject("data");
            uResult.setAnnouncementStatus(data.optBoolean("announcemenstatus"));// 公告开启
            uResult.setAnnouncementUrl(data.optString("announcementurl"));// 公告url
            uResult.setUpdateContent(data.optString("updatecontent"));// 更新内容
            uResult.setNewVersion(data.optBoolean("newversion"));
            uResult.setVersionUrl(data.optString("versionurl"));
            // Unlike the opt reads above, getString throws JSONException when updatetype is
            // absent, so the whole parse fails in that case.
            uResult.setUpdateType(data.getString("updatetype"));
        }
        return uResult;
    }

    /** 请求短信验证码数据解析 */
    public static Object parseSmsRequest(String jsonData) throws JSONException {
        BaseResult ret = new BaseResult();
        JSONObject jo = new JSONObject(jsonData);

        // Only the status flag and message are kept for the SMS request.
        ret.setResult(jo.optBoolean("result"));
        ret.setMsg(jo.optString("msg"));
        return ret;
    }

    /** 注册和登录的返回结果 */
    public static Object parseAccount(String jsonData) throws JSONException {
        // Shared by register and login, which return the same user shape.
        GameUserInfo uResult = new GameUserInfo();
        JSONObject jo = new JSONObject(jsonData);
        boolean success = jo.optBoolean("result");
        uResult.setResult(success);
        uResult.setMsg(jo.optString("msg"));
        if (success) {
            JSONObject data = jo.optJSONObject("data");
            uResult.setGameToken(data.optString("gametoken"));
            uResult.setTime(data.optString("time"));
            uResult.setUid(data.optString("uid"));
            uResult.setUserUrl(data.optString("userurl"));
            uResult.setOrderUrl(data.optString("orderurl"));
            uResult.setUname(data.optString("uname"));
            uResult.setPwd(data.optString("pwd"));
            uResult.setLibaoUrl(data.optString("libaourl"));
            uResult.setServiceUrl(data.optString("service"));
            uResult.setValid(data.optString("valid"));
            // float_menu is kept as a raw JSONArray, or null when absent.
            uResult.setFloatMenu(data.optJSONArray("float_menu"));
            // Integer flags default to 0 when missing.
            uResult.setControlStatus(data.optInt("control_status"));
            uResult.setControlType(data.optString("control_type"));
            uResult.setThresholdValue(data.optInt("threshold_value"));
            uResult.setIsAutonym(data.optInt("isautonym"));
            uResult.setForceAutonym(data.optInt("forceautonym"));
            uResult.setIsNonage(data.optInt("isnonage"));
        }
        return uResult;
    }


    /** 游戏内支付数据解析 */
    public static Object parsePayInfo(String jsonData) throws JSONException {
        PayListResult lResult = new PayListResult();
        List<PayItem> payItems = new ArrayList<PayItem>();
        JSONObject jo = new JSONObject(jsonData);

        boolean success = jo.optBoolean("result");
        lResult.setResult(success);
        lResult.setMsg(jo.optString("msg"));
        if (success) {
            JSONObject data = jo.optJSONObject("data");
            // data is stored twice: once as its raw JSON text here, since optString gives the
            // object's serialized form, and once as the parsed fields below.
            lResult.setData(jo.optString("data"));
            lResult.setGold(data.optLong("glod"));
            lResult.setMoney(data.optLong("money"));
            lResult.setRate(data.optLong("rate"));
            JSONArray ds = data.optJSONArray("paylist");
            // Each paylist entry becomes one PayItem, in server order.
            for (int i = 0; i < ds.length(); ++i) {
                // The cast expects every entry to be an object; a non-object entry throws
                // ClassCastException, which ResponseParser catches.
                JSONObject item = (JSONObject) ds.opt(i);
                PayItem pi = new PayItem();
                pi.setOverdrawn(item.optLong("overdrawn"));
                pi.setPayChar(item.optString("paychar"));
                pi.setPayName(item.optString("payname"));
                payItems.add(pi);
            }
            lResult.setPayList(payItems);
        } else {

            // On failure, isnonage and isautonym come from data when present and otherwise fall
            // back to the values already stored in GameConfig.
            try {
                JSONObject data = jo.optJSONObject("data");
                lResult.setData(jo.optString("data"));
                if(data.has("isnonage")){
                    lResult.setIsNonage(data.optInt("isnonage"));
                }else{
                    lResult.setIsNonage(GameConfig.isNonage);
                }
                if(data.has("isautonym")){
                    lResult.setIsAutonym(data.optInt("isautonym"));
                }else{
                    lResult.setIsAutonym(GameConfig.isAutonym);
                }
            }catch (Exception e){
                // Reached, for example, when data is missing and data.has throws; data is cleared
                // and the result with its flag and msg is still returned.
                lResult.setData(null);
                e.printStackTrace();
            }
        }
        return lResult;
    }

    /**
     * 中心化游戏定制充值
     */
    public static Object parseCenterToPay(String jsonData) throws JSONException {
        PayUrlResult ret = new PayUrlResult();
        JSONObject jo = new JSONObject(jsonData);

        boolean success = jo.optBoolean("result");
        ret.setResult(success);
        ret.setMsg(jo.optString("msg"));
        if (success) {
            JSONObject data = jo.optJSONObject("data");
            if (data == null) {
                return ret;
            }
            // Keys are case-sensitive: PayUrl and Billno are read with these exact capitals.
            ret.setPayUrl(data.optString("PayUrl"));
            ret.setBillNo(data.optString("Billno"));
        }
        return ret;
    }

    public static Object parseLogout(String jsonData) throws JSONException {
        BaseResult ret = new BaseResult();
        JSONObject jo = new JSONObject(jsonData);

        ret.setResult(jo.optBoolean("result"));
        ret.setMsg(jo.optString("msg"));
        return ret;
    }


    public static Object parseUniqueUser(String jsonData) throws JSONException{
        GdtData gdtData = new GdtData();
        JSONObject jo = new JSONObject(jsonData);
        // Here result is read as an integer code, not as a boolean; optInt gives 0 when it is
        // missing or not numeric.
        gdtData.setCode(jo.optInt("result"));
       return gdtData;
    }

    public static Object parseCertificate(String jsonData) throws JSONException{
        ResCertificate resCertificate = new ResCertificate();
        JSONObject jo = new JSONObject(jsonData);
        resCertificate.setResult(jo.optBoolean("result"));
        resCertificate.setMsg(jo.optString("msg"));
        // data is read whether or not result is true, so a reply without data throws
        // NullPointerException, which ResponseParser turns into null.
        JSONObject dataObject = jo.optJSONObject("data");
        resCertificate.setIsnonage(dataObject.optInt("isnonage"));
        resCertificate.setIsautonym(dataObject.optInt("isautonym"));
        resCertificate.setType(dataObject.optInt("type"));
        return resCertificate;
    }

    public static Object parseCertificateVerify(String jsonData) throws JSONException{
        ResCertificate resCertificate = new ResCertificate();
        JSONObject jo = new JSONObject(jsonData);
        resCertificate.setResult(jo.optBoolean("result"));
        resCertificate.setMsg(jo.optString("msg"));
        JSONObject dataObject = jo.optJSONObject("data");
        // Only the minor flag is taken from a verification reply.
        resCertificate.setIsnonage(dataObject.optInt("isnonage"));
        return resCertificate;
    }

    public static Object parseOnlineTime(String jsonData) throws JSONException {
        OnlineTimeResult onlineTimeResult = new OnlineTimeResult();
        JSONObject jo = new JSONObject(jsonData);
        onlineTimeResult.setResult(jo.optBoolean("result"));
        onlineTimeResult.setMsg(jo.optString("msg"));
        // Like the certificate parsers, this needs data present regardless of result.
        JSONObject dataObject = jo.optJSONObject("data");
        // login_time defaults to 0 when missing.
        onlineTimeResult.setLoginTime(dataObject.optInt("login_time"));
        onlineTimeResult.setIsAutonym(dataObject.optInt("isautonym"));
        onlineTimeResult.setIsBanLogin(dataObject.optInt("isbanlogin"));
        onlineTimeResult.setIsNonage(dataObject.optInt("isnonage"));
        return onlineTimeResult;
    }

}
