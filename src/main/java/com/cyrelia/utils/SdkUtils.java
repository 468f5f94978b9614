/*
 * Static helpers shared across the SDK. They check the network, copy session data and service URLs
 * between PrefsHelper storage and GameConfig's static fields, and look up build settings. Most
 * settings come from the sy.properties asset, which is reopened and parsed on every call.
 * getChannel reads a channel number from an entry name inside the installed APK, and getAgent
 * prefers it over the properties value. Property getters return their default only when the asset
 * cannot be read; a missing key gives null. getOtherSdkAid is the exception: its parse failure is
 * caught and 0 is returned.
 */
package com.cyrelia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.cyrelia.config.GameConfig;
import com.cyrelia.model.GameUserInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * SDK通用函数功能实现类
 */
public class SdkUtils {

    /**
     * 检查网络连接是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no default network, which is reported as
        // unavailable.
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null) {
            return info.isAvailable();
        }

        return false;
    }

    public static void restoreSession(Context context) {
        PrefsHelper helper = new PrefsHelper(context);

        // Stored values are loaded only into empty fields, so a session already set in memory is
        // kept over the stored one.
        if(TextUtils.isEmpty(GameConfig.sessionId)) {
            GameConfig.sessionId = helper.getString("sy_game", "sessid");
        }

        if(TextUtils.isEmpty(GameConfig.token)) {
            GameConfig.token = helper.getString("sy_game", "token");
        }

    }

    /**
     * Stores the four URLs under "sy_gameuser" keys so restoreUserUrls can later refill any of
     * GameConfig's URL fields that are still empty.
     */
    public static void saveUserUrls(Context context, GameUserInfo info) {
        PrefsHelper helper = new PrefsHelper(context);
        helper.putString("sy_gameuser", "userurl", info.getUserUrl());
        helper.putString("sy_gameuser", "orderurl", info.getOrderUrl());
        helper.putString("sy_gameuser", "libaourl", info.getLibaoUrl());
        helper.putString("sy_gameuser", "serviceurl", info.getServiceUrl());
    }

    public static void restoreUserUrls(Context context) {
        PrefsHelper helper = new PrefsHelper(context);
        if(TextUtils.isEmpty(GameConfig.userUrl)) {
            GameConfig.userUrl = helper.getString("sy_gameuser", "userurl");
        }
        if(TextUtils.isEmpty(GameConfig.orderUrl)) {
            GameConfig.orderUrl = helper.getString("sy_gameuser", "orderurl");
        }
        if(TextUtils.isEmpty(GameConfig.libaoUrl)) {
            GameConfig.libaoUrl = helper.getString("sy_gameuser", "libaourl");
        }
        if(TextUtils.isEmpty(GameConfig.serviceUrl)) {
            GameConfig.serviceUrl = helper.getString("sy_gameuser", "serviceurl");
        }

    }

    /**
     * 获取sy.properties里的agent
     */
    public static String getAgent(Context context) {

        //如果是渠道分包，读取渠道包里的渠道号
        String channel = getChannel(context);
        // A channel found in the APK wins; the "agent" property is read only when getChannel
        // returns "".
        if (!channel.equals(""))
            return channel;

        Properties pps = new Properties();
        String agent = "";
        // try-with-resources closes the asset stream on every path, including load failures.
        try (InputStream in = context.getAssets().open("sy.properties")) {
            pps.load(in);
            agent = pps.getProperty("agent");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return agent;
    }

    public static String getMainClass(Context context) {
        Properties pps = new Properties();
        String mainClass = "";
        try (InputStream in = context.getAssets().open("sy.properties")) {
            pps.load(in);
            mainClass = pps.getProperty("mainclass");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mainClass;
    }

    /**
     * 从apk中名称含SYGamechannel的文件名里获取渠道号
     */
    public static String getChannel(Context context) {
        String apkPath = context.getApplicationInfo().sourceDir;
        Logger.debug("utils--getChannel---sourceDir:" + apkPath);
        ZipFile zipfile = null;
        String channelName = "";
        try {
            // The APK at sourceDir is opened as a zip so its entry names can be scanned. The
            // finally block closes it whether or not a match was found.
            zipfile = new ZipFile(apkPath);
            Enumeration<? extends ZipEntry> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                int channelIndex = entryName.indexOf("SYGamechannel");
                // Only a position above 0 counts, so the marker must follow some prefix such as a
                // folder. "META-INF/SYGamechannel_106" matches, while an entry whose name starts
                // with the marker does not. The loop stops at the first match.
                if (channelIndex > 0) {
                    channelName = entryName;
                    Logger.debug("==>" + channelName);
                    break;
                }
            }
        } catch (IOException e) {
            Logger.error("utils--getChannel---e:" + e.getMessage());
            e.printStackTrace();
            channelName = "";
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        //SYGamechannel_106
        String[] parts = channelName.split("_");
        // Everything after the first underscore is the channel: "META-INF/SYGamechannel_106" gives
        // "106", and "..._10_6" gives "10_6". With no match or no underscore, the result is "".
        if (null != parts && parts.length >= 2) {
            channelName = channelName.substring(parts[0].length() + 1);
        } else {
            channelName = "";
        }

        return channelName;
    }

    /**
     * 获取sy.properties里的版本号
     */
    public static String getVersion(Context context) {
        Properties pps = new Properties();
        String version = "0.0";
        try (InputStream in = context.getAssets().open("sy.properties")) {
            pps.load(in);
            version = pps.getProperty("version");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 获取需要对接的第三方SDK渠道ID
     */
    public static int  getOtherSdkAid(Context context){
        Properties pps = new Properties();
        int othersdkAid=0;
        try (InputStream in = context.getAssets().open("sy.properties")) {
            pps.load(in);
            // A missing or non-numeric othersdk_aid makes parseInt throw, which is caught and
            // leaves 0.
            othersdkAid = Integer.parseInt(pps.getProperty("othersdk_aid"));
        } catch (Exception e) {
            Logger.error("getOtherSdkAid error." + e);
            e.printStackTrace();
        }
        Logger.debug("othersdk_aid == >" + othersdkAid);
        return othersdkAid;
    }

    /**
     * 获取第三方SDK的游戏名
     */
    public static  String getOtherSdkGameName(Context context){
        Properties pps = new Properties();
        String gamename = "unknow";
        try (InputStream in = context.getAssets().open("sy.properties")) {
            pps.load(in);
            gamename = pps.getProperty("othersdk_gamename");
        } catch (Exception e) {
            Logger.error("getToutiaoGameName error." + e.getMessage());
            e.printStackTrace();
        }
        Logger.debug("othersdk_gamename == >" + gamename);
        return gamename;
    }


    public static String getPackageName(Context context){
        String  packname = "";
        try {
            packname = context.getPackageName();
            Logger.debug("getPackageName:"+packname );

        } catch (Exception e) {
            e.printStackTrace();
        }

        return packname;
    }

    /**
     * 广点通用户行为上报 UserActionSetID
     */
    public static String getGdtUserActionSetId(Context context) {
        Properties pps = new Properties();
        String id = "";
        try (InputStream in = context.getAssets().open("sy.properties")) {
            pps.load(in);
            // Properties keys are case-sensitive, so the entry must be spelled exactly
            // GDTUserActionSetID in sy.properties.
            id = pps.getProperty("GDTUserActionSetID");
        } catch (Exception e) {
            Logger.error("getGDTUserActionSetID error." + e.getMessage());
            e.printStackTrace();
        }
        return id;
    }

    /**
     * 广点通 AppSecretKey
     */
    public static String getGdtAppSecretKey(Context context){
        Properties pps = new Properties();
        String secretkey = "";
        try (InputStream in = context.getAssets().open("sy.properties")) {
            pps.load(in);
            secretkey = pps.getProperty("GDTAppSecretKey");
        } catch (Exception e) {
            Logger.error("getGDTAppSecretKey error." + e.getMessage());
            e.printStackTrace();
        }
        return secretkey;
    }

}
