/*
 * Pairs an activity with a PermissionCallback to request whichever of the callback's permissions
 * are not yet granted.
 */
package com.cyrelia.utils;

import android.app.Activity;
import android.content.Context;

/**
 * 权限请求者
 *
 */
public class PermissionRequester {
    private Activity activity;
    private PermissionCallback callback;

    public PermissionRequester(Activity activity, PermissionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void requestPermissions(Context context) {
        String[] permissionsNeeded = PermissionUtils.getDeniedPermissions(activity, callback.getPermissions());
        // When nothing is missing, the success hook runs at once with the given context. Otherwise
        // only the system request is made, and this class does not call the hook afterwards.
        if (permissionsNeeded == null || permissionsNeeded.length <= 0) {
            callback.requestPermissionsSuccess(context);
        } else {
            PermissionUtils.requestPermissions(activity, permissionsNeeded, callback.getPermissionsRequestCode());
        }
    }
}
