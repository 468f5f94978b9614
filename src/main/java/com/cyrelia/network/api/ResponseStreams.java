/*
 * Returns the response entity's content stream; any exception, including a missing entity, is
 * logged and replaced by an empty stream.
 */
package com.cyrelia.network.api;

import com.cyrelia.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;

/**
 * 取响应内容流
 */
public class ResponseStreams {

    /** 读取失败时返回空流 */
    public static InputStream getInputStream(HttpResponse response) {
        try {
            return response.getEntity().getContent();
        } catch (Exception e) {
            Logger.error("读取响应失败：" + e);
            return new ByteArrayInputStream(new byte[0]);
        }
    }
}
