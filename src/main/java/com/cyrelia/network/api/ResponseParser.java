/*
 * Reads an HTTP response body into one string, drops a leading byte-order mark, logs it, then
 * chooses a ResponseParsers method by exact match on the request URL. The parser's object is
 * returned to the caller; a URL that matches no branch, or any exception thrown while parsing,
 * gives null. Logging goes through parseJsonToMap, which does not throw, so a body that is not a
 * JSON object logs only the banner lines and the URL.
 */
package com.cyrelia.network.api;

import com.cyrelia.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * 响应解析
 */

public class ResponseParser {

    /** 解析返回数据，按请求地址选择对应的解析方法 */
    public static Object parseResponse(String url, HttpResponse response) {

        // The whole body is read before parsing; on a read error readStream gives "", which then
        // fails JSON parsing and ends as null.
        String result = readStream(ResponseStreams.getInputStream(response));
        result = stripBom(result);
        logResponse(url, result);
        Object obj = null;
        try {
            // Matching is exact string equality, so an address with a query string or any other
            // difference matches no branch.
            if (url.equals("https://api.platform.example/Api/Common/SdkInit")) {
                obj = ResponseParsers.parseSdkInit(result);
            } else if (url.equals("https://api.platform.example/Api/Common/SdkUpdate")) {// 客户端更新
                obj = ResponseParsers.parseUpdate(result);
            } else if (url.equals("https://api.platform.example/Api/Common/RequestSMS")) {// 获取短信验证码
                obj = ResponseParsers.parseSmsRequest(result);
            } else if (url.equals("https://api.platform.example/Api/Common/Register")) {// 注册
                obj = ResponseParsers.parseAccount(result);
            } else if (url.equals("https://api.platform.example/Api/Common/Login")) {// 登陆
                obj = ResponseParsers.parseAccount(result);
            } else if (url.equals("https://api.platform.example/Api/Member/GetPay")) {// 获取游戏支付信息
                obj = ResponseParsers.parsePayInfo(result);
            } else if (url.equals("https://api.platform.example/Api/Member/CenterToPay")) {// 获取中心化游戏支付信息
                obj = ResponseParsers.parseCenterToPay(result);
            } else if (url.equals("https://api.platform.example/Api/Member/Loginout")) {// 登出
                obj = ResponseParsers.parseLogout(result);
            } else if (url.equals("https://api.platform.example/Api/Common/ResetPwd")) {// 重置密码
                // The reset-password reply is read with parseLogout, which keeps only result and
                // msg.
                obj = ResponseParsers.parseLogout(result);
            } else if (url.equals("https://api.platform.example/Api/Rolemember/Roleinfo")) {// 角色信息
                // Role info reuses parseSdkInit, so a successful reply with data also overwrites
                // the GameConfig fields that method sets.
                obj = ResponseParsers.parseSdkInit(result);
            } else if (url.equals("https://api.platform.example/Api/Common/Judge_uniqueuser")) {
                obj = ResponseParsers.parseUniqueUser(result);
            }

            // These checks stand apart from the chain above, but because the addresses all differ,
            // at most one branch assigns obj.
            if (url.equals("https://api.platform.example/Api/Member/getcertificate")) {
                obj = ResponseParsers.parseCertificate(result);
            }

            if (url.equals("https://api.platform.example/Api/Member/certificateverify")) {
                obj = ResponseParsers.parseCertificateVerify(result);
            }

            if (url.equals("https://api.platform.example/Api/Member/onlinetime")) {
                obj = ResponseParsers.parseOnlineTime(result);
            }

        } catch (Exception e) {
            // Parsers throw JSONException on malformed JSON and a runtime exception when a data
            // object they dereference is absent; both end here with obj still null.
            e.printStackTrace();
        }
        return obj;
    }

    private static String readStream(InputStream is) {
        try {
            StringBuilder sb = new StringBuilder();
            // InputStreamReader without a charset decodes with the platform default.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line = reader.readLine();

            while (line != null) {
                // readLine strips line terminators and none are re-added, so a multi-line body
                // becomes one line; JSON still parses because newlines between tokens are only
                // whitespace.
                sb.append(line);
                line = reader.readLine();
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String stripBom(String string) {
        // A leading U+FEFF would make the JSON parser reject the text, so it is dropped.
        if (string.startsWith("\uFEFF")) {
            return string.substring(1);
        } else {
            return string;
        }
    }


    private static void logResponse(String url, String str) {
        try {
            TreeMap<String, Object> treeMap = parseJsonToMap(str);
            StringBuffer sb = new StringBuffer();

            sb.append("\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a Response Start \uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\n\n");
            sb.append(url + "\n\n");
            for (Map.Entry<String, Object> entrySet : treeMap.entrySet()) {
                String key = entrySet.getKey() == null ? "" : entrySet.getKey();
                String val = entrySet.getValue() == null ? "" : entrySet.getValue().toString();
                sb.append(key + ":" + val + "\n");
            }
            sb.append("\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a Response End \uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\n");
            // Nested JSON objects print their slashes escaped as \/, so this restores plain
            // slashes for readable log lines.
            Logger.d(sb.toString().replace("\\/", "/"));
        } catch (Exception e) {
            // Logging failures are reported and swallowed so they cannot stop parseResponse.
            Logger.error("应答解析出错");
        }
    }

    private static TreeMap<String, Object> parseJsonToMap(String str) {
        TreeMap<String, Object> map;
        try {
            JSONObject object = new JSONObject(str);
            map = new TreeMap<String, Object>();
            // Only top-level keys are copied; nested objects and arrays stay as JSON values and
            // print through toString.
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                map.put(key, object.get(key));
            }
            return map;
        } catch (Exception e) {
            // 解析失败时返回空表
        }
        // Reached only after a parse failure, so callers always get a map and never null.
        return new TreeMap<String, Object>();
    }

}
