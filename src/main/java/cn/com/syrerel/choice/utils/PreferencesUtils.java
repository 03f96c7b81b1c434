package cn.com.syrerel.choice.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写，第一个参数后的 name 为文件名
 */
public class PreferencesUtils {

    private static SharedPreferences getSp(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void setPreferences(Context context, String name, String key, String value) {
        getSp(context, name).edit().putString(key, value).apply();
    }

    public static void setPreferences(Context context, String name, String key, int value) {
        getSp(context, name).edit().putInt(key, value).apply();
    }

    public static void setPreferences(Context context, String name, String key, boolean value) {
        getSp(context, name).edit().putBoolean(key, value).apply();
    }

    public static String getPreference(Context context, String name, String key, String defValue) {
        return getSp(context, name).getString(key, defValue);
    }

    public static int getPreference(Context context, String name, String key, int defValue) {
        return getSp(context, name).getInt(key, defValue);
    }

    public static boolean getPreference(Context context, String name, String key, boolean defValue) {
        return getSp(context, name).getBoolean(key, defValue);
    }

    /**
     * 清空整个文件
     */
    public static void clearPreference(Context context, String name) {
        getSp(context, name).edit().clear().apply();
    }
}
