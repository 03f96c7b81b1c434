/*
 * Stand-in for com.imofan.android.develop.sns.MFSnsShare of the Mofang share SDK (not available).
 * No platform is reached: each share reports success to its listener on the main thread.
 */
package com.imofan.android.develop.sns;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class MFSnsShare {
    public static final int SHARE_SINA = 1;
    public static final int SHARE_TENCENT = 3;
    /** WeChat chat */
    public static final int SHARE_WECHAT = 5;
    /** WeChat moments */
    public static final int SHARE_WECHAT_FRIEND = 6;

    public MFSnsShare() {
    }

    /** Reports success: onSucceeded, then the platform's own method. */
    public void share(final Context context, final int platform, MFSnsShareContent content,
                      final MFSnsShareListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSucceeded(context);
                switch (platform) {
                    case SHARE_SINA:
                        listener.onSinaSucceeded(context);
                        break;
                    case SHARE_TENCENT:
                        // no QQ response data
                        listener.onTencentQQSucceeded(context, null);
                        break;
                    case SHARE_WECHAT:
                        listener.onWeiXinSucceeded(context);
                        break;
                    case SHARE_WECHAT_FRIEND:
                        listener.onWeiXinFriendsSucceeded(context);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
