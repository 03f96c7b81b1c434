/*
 * Stand-in for com.imofan.android.develop.sns.MFSnsConfig of the Mofang share SDK (not available).
 */
package com.imofan.android.develop.sns;

import android.content.Context;

public class MFSnsConfig {
    /** placeholder WeChat app id */
    public static final String CONSUMER_WEIXIN_APPID = "wx0000000000000000";

    /** The app's resource id of the given type and name (e.g. "anim", "bottom_fade_in"), or 0. */
    public static int getIdByReflection(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
