/*
 * Stand-in for com.imofan.android.basic.notification.MFPreferencesUtils of the Mofang push SDK (not
 * available): one SharedPreferences file per name, values by key.
 */
package com.imofan.android.basic.notification;

import android.content.Context;
import android.content.SharedPreferences;

public class MFPreferencesUtils {

    private static SharedPreferences get(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static void setPreferences(Context context, String fileName, String key, String value) {
        get(context, fileName).edit().putString(key, value).apply();
    }

    public static void setPreferences(Context context, String fileName, String key, long value) {
        get(context, fileName).edit().putLong(key, value).apply();
    }

    public static String getPreference(Context context, String fileName, String key, String defValue) {
        return get(context, fileName).getString(key, defValue);
    }
}
