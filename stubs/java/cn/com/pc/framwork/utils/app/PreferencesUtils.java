/*
 * Stand-in for cn.com.pc.framwork.utils.app.PreferencesUtils of the maker's in-house app framework
 * (not available): one SharedPreferences file per name, values by key.
 */
package cn.com.pc.framwork.utils.app;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {

    private static SharedPreferences get(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static void setPreferences(Context context, String fileName, String key, String value) {
        get(context, fileName).edit().putString(key, value).apply();
    }

    public static void setPreferences(Context context, String fileName, String key, int value) {
        get(context, fileName).edit().putInt(key, value).apply();
    }

    public static void setPreferences(Context context, String fileName, String key, long value) {
        get(context, fileName).edit().putLong(key, value).apply();
    }

    public static String getPreference(Context context, String fileName, String key, String defValue) {
        return get(context, fileName).getString(key, defValue);
    }

    public static int getPreference(Context context, String fileName, String key, int defValue) {
        return get(context, fileName).getInt(key, defValue);
    }

    public static long getPreference(Context context, String fileName, String key, long defValue) {
        return get(context, fileName).getLong(key, defValue);
    }
}
