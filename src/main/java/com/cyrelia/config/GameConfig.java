/*
 * Process-wide mutable state without synchronisation. KLSDK sets sessionId and token at init, then
 * token and both int flags at login, and resets those three at logout; these writes run on the
 * main thread.
 */
package com.cyrelia.config;

/**
 * 游戏及当前用户的运行时配置
 */
public class GameConfig {

    public static String sessionId = "";
    public static String token = "";

    public static int isNonage;
    public static int isAutonym;

    public static String userUrl = "";
    public static String orderUrl = "";
    public static String libaoUrl = "";
    public static String serviceUrl = "";

    public static String agree = "";
    public static String logoImg = "";
    public static String floatImg = "";
    public static int minuteTime;
}
