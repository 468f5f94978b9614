/*
 * Returns the identifier the game uses for this device: the OAID from OaidHelper when it is
 * non-empty, otherwise the ANDROID_ID from secure settings.
 */
package com.brimetor.ibd;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.cyrelia.utils.OaidHelper;

/**
 * 设备标识：设备给出 OAID 时用 OAID，否则用 ANDROID_ID
 */
public class UniversalID {

    public static String getUniversalID(Context context) {
        String oaid = OaidHelper.getOaid();
        if (!TextUtils.isEmpty(oaid)) {
            return oaid;
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
