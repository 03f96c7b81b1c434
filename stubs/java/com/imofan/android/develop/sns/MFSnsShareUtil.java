/*
 * Stand-in for com.imofan.android.develop.sns.MFSnsShareUtil of the Mofang share SDK (not
 * available).
 */
package com.imofan.android.develop.sns;

import android.content.Context;

public class MFSnsShareUtil {

    /** Would fetch the share image for the platform; the stand-in shares nothing, so it is not needed. */
    public static void setImage(Context context, String imageUrl) {
    }
}
