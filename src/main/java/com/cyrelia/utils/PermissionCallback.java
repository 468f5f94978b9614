/*
 * Supplies the permissions, request code and success action that PermissionRequester uses.
 */
package com.cyrelia.utils;

import android.content.Context;

/**
 * 权限申请回调
 *
 */
public interface PermissionCallback {

    String[] getPermissions();

    int getPermissionsRequestCode();

    void requestPermissionsSuccess(Context context);
}
