/*
 * Adds boolean read and write, and clearing a whole file, to the inherited preference helpers.
 * Each call opens the named file in private mode, so the same name always refers to the same
 * store.
 */
package cn.com.syrerel.choice.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写，第一个参数后的 name 为文件名；String/int 沿用框架的实现，这里补上 boolean 和清空
 */
public class PreferencesUtils extends cn.com.pc.framwork.utils.app.PreferencesUtils {

    private static SharedPreferences getSp(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void setPreferences(Context context, String name, String key, boolean value) {
        // apply() writes to disk asynchronously, but the in-memory value changes at once, so a
        // following getPreference already sees it.
        getSp(context, name).edit().putBoolean(key, value).apply();
    }

    public static boolean getPreference(Context context, String name, String key, boolean defValue) {
        // If the key was stored with a non-boolean type, getBoolean throws ClassCastException
        // instead of returning defValue.
        return getSp(context, name).getBoolean(key, defValue);
    }

    /**
     * 清空整个文件
     */
    public static void clearPreference(Context context, String name) {
        // Removes every key in this one file, whichever method wrote it.
        getSp(context, name).edit().clear().apply();
    }
}
