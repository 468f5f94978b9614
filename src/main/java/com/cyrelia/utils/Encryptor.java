/*
 * Base64 without line breaks; decode builds the String with the platform default charset.
 */
package com.cyrelia.utils;

import android.util.Base64;

/**
 * 本地数据编码：Base64
 */
public class Encryptor {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String decode(String data) {
        return new String(Base64.decode(data, Base64.NO_WRAP));
    }
}
