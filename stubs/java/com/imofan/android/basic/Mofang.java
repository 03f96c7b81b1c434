/*
 * Stand-in for com.imofan.android.basic.Mofang, the Mofang analytics SDK (not available). Events,
 * pages and crash reports go nowhere; the device id is made once and kept in SharedPreferences.
 */
package com.imofan.android.basic;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Mofang {
    private static final String APP_KEY = "mofang-app-key-placeholder";
    private static final String PREFERENCES = "mofang";
    private static final String KEY_DEV_ID = "dev_id";

    /** Set by init; MFStatInfo reads app facts through it. */
    static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void enableCrashCollector(Context context) {
    }

    public static void onResume(Activity activity, String pageName) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onEvent(Context context, String event, String label) {
    }

    public static void onExtEvent(Context context, int eventId, String type, String url, int value,
                                  String extra, String param1, String param2) {
    }

    public static void onNotificationReceive(Context context, String messageId) {
    }

    public static void sendDataInBackground(Context context, boolean exit) {
    }

    public static String getAppKey(Context context) {
        return APP_KEY;
    }

    /** A random id made on first use and kept for later calls. */
    public static synchronized String getDevId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String devId = preferences.getString(KEY_DEV_ID, null);
        if (devId == null) {
            devId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY_DEV_ID, devId).commit();
        }
        return devId;
    }
}
