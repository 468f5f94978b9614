/*
 * Each call opens the named private preferences file; putString writes asynchronously through
 * apply, and getString returns an empty string, not null, for a missing key.
 */
package com.cyrelia.utils;

import android.content.Context;

/**
 * 按文件名和键读写 SharedPreferences
 */
public class PrefsHelper {

    private Context context;

    public PrefsHelper(Context context) {
        this.context = context;
    }

    public void putString(String fileName, String key, String value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public String getString(String fileName, String key) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "");
    }
}
