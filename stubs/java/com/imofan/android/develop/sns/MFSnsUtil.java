/*
 * Stand-in for com.imofan.android.develop.sns.MFSnsUtil of the Mofang sign-in SDK (not available):
 * the users signed in through MFSnsSSOLogin, kept per platform in SharedPreferences.
 */
package com.imofan.android.develop.sns;

import android.content.Context;
import android.content.SharedPreferences;

public class MFSnsUtil {
    private static final String PREFERENCES = "mfsns_users";

    /** True once a user has signed in on this platform (1 Sina, 3 QQ, 5 WeChat). */
    public static boolean isAuthorized(Context context, int type) {
        return getOpenUser(context, type) != null;
    }

    /** The user signed in on this platform, or null. */
    public static MFSnsUser getOpenUser(Context context, int type) {
        SharedPreferences preferences = get(context);
        String openId = preferences.getString(type + "_openId", null);
        if (openId == null) {
            return null;
        }
        return new MFSnsUser(openId, preferences.getString(type + "_accessToken", ""),
                preferences.getString(type + "_nickname", ""), preferences.getString(type + "_brief", ""),
                preferences.getString(type + "_icons", "").split("\n", -1));
    }

    static void saveOpenUser(Context context, int type, MFSnsUser user) {
        get(context).edit()
                .putString(type + "_openId", user.getOpenId())
                .putString(type + "_accessToken", user.getAccessToken())
                .putString(type + "_nickname", user.getNickname())
                .putString(type + "_brief", user.getBrief())
                .putString(type + "_icons", String.join("\n", user.getIcons()))
                .commit();
    }

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
