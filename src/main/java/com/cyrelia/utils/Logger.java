/*
 * Thin wrappers over android.util.Log, all under the tag KLSDK, which the tests read back through
 * ShadowLog; d and debug both log at debug level.
 */
package com.cyrelia.utils;

import android.util.Log;

/**
 * SDK 日志
 */
public class Logger {

    private static final String TAG = "KLSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
