/*
 * Performs one POST per instance. run builds an HTTPS client, sends the request RequestBuilder
 * makes from url, params and appKey, records the status and any session cookie, and parses the
 * body only when the status is 200. Whatever happens, exactly one callback is then posted to the
 * main looper: onSuccess with the parsed object, or onError with the status.
 */
package com.cyrelia.network.api;

import android.os.Handler;
import android.os.Looper;

import com.cyrelia.config.SessionConfig;
import com.cyrelia.utils.Logger;

import java.security.KeyStore;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.BasicClientConnectionManager;

/**
 * 在后台线程发送一个签名的 POST 请求，解析结果在主线程交给回调
 */
public class ApiRequestThread extends ApiThread {

    private String url;
    private HashMap<String, Object> params;
    private String appKey;
    private ResultCallback callback;

    public ApiRequestThread(String url, HashMap<String, Object> params, String appKey, ResultCallback callback) {
        this.url = url;
        this.params = params;
        this.appKey = appKey;
        this.callback = callback;
    }

    @Override
    public void run() {
        Object result = null;
        // Stays -1 when the request throws before a status arrives, so onError(-1) means no
        // response; a non-200 reply passes its own status, for example 404.
        int code = -1;
        try {
            // A key store of the default type, loaded with null and so holding no entries, is
            // handed to TlsSocketFactory for https on port 443.
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("https", new TlsSocketFactory(trustStore), 443));
            DefaultHttpClient client = new DefaultHttpClient(new BasicClientConnectionManager(registry));
            HttpResponse response = client.execute(RequestBuilder.buildRequest(url, "post", params, appKey));
            code = response.getStatusLine().getStatusCode();
            Header cookie = response.getFirstHeader("Set-Cookie");
            if (cookie != null) {
                // Keeps the name=value before the first ';', so "sid=abc; Path=/" becomes
                // "sid=abc"; each reply carrying the header replaces the stored cookie.
                SessionConfig.cookie = cookie.getValue().split(";")[0];
            }
            if (code == 200) {
                // If parsing returns null, the callback below becomes onError(200).
                result = ResponseParser.parseResponse(url, response);
            }
            client.getConnectionManager().shutdown();
        } catch (Exception e) {
            Logger.error("请求失败：" + url + " " + e);
        }
        // Copied into finals because the anonymous Runnable can capture only effectively final
        // locals.
        final Object parsed = result;
        final int status = code;
        // Delivering on the main looper lets callbacks show toasts and dialogs directly.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (parsed != null) {
                    callback.onSuccess(parsed);
                } else {
                    callback.onError(status);
                }
            }
        });
    }
}
