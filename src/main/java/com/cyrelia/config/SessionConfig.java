/*
 * Written from request threads by ApiRequestThread, keeping only the part of Set-Cookie before the
 * first semicolon.
 */
package com.cyrelia.config;

/**
 * 会话配置：服务器 Set-Cookie 返回的 cookie，后续请求带回
 */
public class SessionConfig {

    public static String cookie = "";
}
