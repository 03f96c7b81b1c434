/*
 * Stand-in for com.imofan.android.basic.MFStatInfo of the Mofang analytics SDK (not available):
 * app facts the SDK reports, read through the context Mofang.init was given.
 */
package com.imofan.android.basic;

import android.content.pm.PackageManager;

public class MFStatInfo {

    /** "app_ver": the app's versionName. defValue for other keys or before Mofang.init. */
    public static String getString(String key, String defValue) {
        if ("app_ver".equals(key) && Mofang.appContext != null) {
            try {
                String versionName = Mofang.appContext.getPackageManager()
                        .getPackageInfo(Mofang.appContext.getPackageName(), 0).versionName;
                return versionName != null ? versionName : defValue;
            } catch (PackageManager.NameNotFoundException e) {
                return defValue;
            }
        }
        return defValue;
    }
}
