/*
 * Obtains the OAID, VAID and AAID device identifiers through the mdid SDK and keeps them in static
 * fields shared by all instances. Constructing an instance initialises the library and calls
 * InitSdk with itself as the listener, then logs the returned code. The identifiers are filled
 * only when OnSupport reports support, so getOaid returns "" until then.
 */
package com.cyrelia.utils;

import android.content.Context;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

/**
 * 获取 oaid
 */
public class OaidHelper implements IIdentifierListener {

    private static String oaid = "";
    private static String vaid = "";
    private static String aaid = "";

    private static boolean isSupported = false;


    public OaidHelper(Context context) {

        JLibrary.InitEntry(context);


        int code = initSdk(context);
        // 以下返回码均视为不支持
        if (code == 1008612) {
            isSupported = false;
        } else if (code == 1008613) {
            isSupported = false;
        } else if (code == 1008611) {
            isSupported = false;
        } else if (code == 1008614) {
            isSupported = false;
        } else if (code == 1008615) {
            isSupported = false;
        }

        Logger.info(this.getClass().getSimpleName() + " return value: " + code);
    }

    public static String getOaid() {
        return oaid;
    }

    private int initSdk(Context context) {
        return MdidSdkHelper.InitSdk(context, true, this);
    }


    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        // isSupported is set true only here; the constructor's return-code checks just keep it
        // false.
        isSupported = isSupport;
        if (isSupported) {//支持的设备厂商 才能获取到
            oaid = supplier.getOAID(); //oaid
            vaid = supplier.getVAID();
            aaid = supplier.getAAID();
        }
    }

    @Override
    public String toString() {
        return "isSupportOaid:" + isSupported + " oaid:" + oaid + " vaid:" + vaid + " aaid:" + aaid + " ";
    }
}
