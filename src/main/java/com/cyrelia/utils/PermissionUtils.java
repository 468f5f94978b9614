/*
 * Wraps Android runtime permission checks so callers behave the same below API 23, where
 * hasPermission reports true, requests do nothing and nothing is listed as denied.
 */
package com.cyrelia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 6.0权限相关工具类
 *
 */
public class PermissionUtils {
    //判断是否拥有权限
    public static boolean hasPermission(Context context, String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The result comes back through the activity's onRequestPermissionsResult with this
            // requestCode.
            activity.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * 获取所有未授权的权限
     */
    public static String[] getDeniedPermissions(Context context, String[] permissions) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            List<String> permissionList = new ArrayList<>();

            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permission);
                }
            }

            // Null, never an empty array, means nothing is denied, both when all are granted and
            // below API 23, so callers must test for null.
            if (permissionList.size() > 0) {
                return permissionList.toArray(new String[permissionList.size()]);
            }
        }
        return null;
    }
}
