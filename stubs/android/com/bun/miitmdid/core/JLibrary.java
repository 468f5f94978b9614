package com.bun.miitmdid.core;

import android.content.Context;

/**
 * Stand-in for the MSA device-identifier SDK's library loader: it has nothing to load.
 */
public class JLibrary {

    public static void InitEntry(Context context) {
    }
}
