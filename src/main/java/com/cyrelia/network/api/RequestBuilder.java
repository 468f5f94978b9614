/*
 * Turns a parameter map into a signed Apache HttpClient request. buildRequest logs the call and
 * sorts the parameter keys. For GET it appends URL-encoded pairs to the query string, and for POST
 * it builds a UTF-8 form entity. In both cases the values, in key order, followed by appKey are
 * passed to SignUtils.sign, and the result is added as the sign parameter. POST requests also
 * carry the shared SessionConfig.cookie when it is non-empty.
 */
package com.cyrelia.network.api;

import com.cyrelia.config.SessionConfig;
import com.cyrelia.utils.Logger;
import com.cyrelia.utils.SignUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

/**
 * 构建请求
 */
public class RequestBuilder {

    /** 构建GET或POST请求 */
    public static HttpUriRequest buildRequest(String url, String method, HashMap<String, Object> params, String appKey) {

        // Logged first, so the log shows the parameters exactly as passed, before sign is added.
        logRequest(url, method, params);

        // Stays null when method is neither "get" nor "post" (the match is case-sensitive), so
        // callers can receive null.
        HttpUriRequest request = null;

        Object[] keys = params.keySet().toArray();
        // Sorting fixes the order of both the sent pairs and the signed text, so the server can
        // rebuild the same string; e.g. {b=2, a=1} with appKey k signs "12k".
        Arrays.sort(keys);

        if (method.equals("get")) {
            StringBuilder sign = new StringBuilder();

            StringBuilder urlWithData = new StringBuilder(url);
            urlWithData.append("?");
            for (Object k : keys) {
                String key = k.toString();
                // A null value is sent and signed as an empty string.
                String value = params.get(key) == null ? "" : params.get(key).toString();
                try {
                    urlWithData.append(key).append("=").append(URLEncoder.encode(value, "UTF-8")).append("&");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Only the raw, unencoded value goes into the signed text; keys are not included.
                sign.append(value);
            }
            String textToSign = sign.append(appKey).toString();

            String signature = SignUtils.sign(textToSign);

            // Every pair already ends with "&", so sign comes last without a trailing separator,
            // e.g. url?a=1&b=2&sign=...
            urlWithData.append("sign=").append(signature);

            request = new HttpGet(urlWithData.toString());
        } else if (method.equals("post")) {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            StringBuilder sign = new StringBuilder();

            for (Object key : keys) {
                String value;
                if (params.get(key) == null) {
                    value = "";
                } else {
                    value = params.get(key).toString();
                }
                nvps.add(new BasicNameValuePair(key.toString(), value));
                sign.append(value);
            }
            String signString = sign.append(appKey).toString();
            String signature = SignUtils.sign(signString);

            // sign is added after the sorted pairs and is not part of its own signed text.
            nvps.add(new BasicNameValuePair("sign", signature));

            try {
                request = new HttpPost(url);
                // 设置cookie
                if (!"".equals(SessionConfig.cookie)) {
                    request.setHeader("Cookie", SessionConfig.cookie);
                }

                ((HttpPost) request).setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return request;
    }

    /** 打印请求日志 */
    private static void logRequest(String url, String method, HashMap<String, Object> paramsDic) {
        // A TreeMap gives the log the same key order as the signed request.
        TreeMap<String, Object> treeMap = new TreeMap<String, Object>(paramsDic);
        StringBuffer sb = new StringBuffer();
        StringBuffer sb2 = new StringBuffer();
        sb.append("\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a Request Start \uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\n\n");
        sb.append("HttpType:" + method + "\n\n");
        sb.append(url + "\n\n");
        for (Map.Entry<String, Object> entrySet : treeMap.entrySet()) {
            String key = entrySet.getKey() == null ? "" : entrySet.getKey();
            String val = entrySet.getValue() == null ? "" : entrySet.getValue().toString();
            sb.append(key + ":" + val + "\n");
            if (sb2.length() > 0) {
                sb2.append("&");
            }
            // sb2 rebuilds the pairs as one unencoded query-style line, putting & only between
            // entries.
            sb2.append(key + "=" + val);
        }
        sb.append("\n" + sb2 + "\n");
        sb.append("\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a Request End \uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\n");
        Logger.d(sb.toString());
    }
}
