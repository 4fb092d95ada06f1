/*
 * Looks up this app's own PackageInfo, giving null rather than throwing if the lookup fails, and
 * holds the splash's storage-permission request code.
 */
package com.mivevik.sina.update.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppUtils {
    public static final int MY_PERMISSIONS_REQUEST_STORAGE = 1;

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
