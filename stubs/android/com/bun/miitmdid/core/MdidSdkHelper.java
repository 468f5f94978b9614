package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.supplier.IdSupplier;

/**
 * Stand-in for the MSA device-identifier SDK, answering as a device would. A device without an
 * OAID is unsupported (1008612). One with an OAID set in the system property "msa.oaid" is
 * supported: the listener gets that id and 0 is returned.
 */
public class MdidSdkHelper {

    /**
     * Context and isLogOn are ignored here, and VAID and AAID always come back empty, unlike the
     * real SDK, which asks the device through the context.
     */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        final String oaid = System.getProperty("msa.oaid", "");
        if (oaid.isEmpty()) {
            return 1008612;
        }
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return oaid;
            }

            @Override
            public String getVAID() {
                return "";
            }

            @Override
            public String getAAID() {
                return "";
            }
        });
        return 0;
    }
}
