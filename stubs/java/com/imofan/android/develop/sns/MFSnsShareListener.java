/*
 * Stand-in for com.imofan.android.develop.sns.MFSnsShareListener of the Mofang share SDK (not
 * available). Every method does nothing, so callers override only what they need. The share
 * callbacks run on the main thread.
 */
package com.imofan.android.develop.sns;

import android.content.Context;

public abstract class MFSnsShareListener {

    /** Any platform succeeded; the platform's own method follows. */
    public void onSucceeded(Context context) {
    }

    public void onFailed(Context context, String message) {
    }

    public void onSinaSucceeded(Context context) {
    }

    /** WeChat chat (SHARE_WECHAT). */
    public void onWeiXinSucceeded(Context context) {
    }

    /** WeChat moments (SHARE_WECHAT_FRIEND). */
    public void onWeiXinFriendsSucceeded(Context context) {
    }

    public void onWeiXinNoSupported(Context context, boolean weiXinNotInstalled) {
    }

    public void onTencentQQSucceeded(Context context, Object response) {
    }

    public void onTencentQzoneSucceeded(Context context) {
    }

    public void onTencentFailed(Context context, Object error) {
    }

    /** The platform picker (ShareModifyActivity) resumed. */
    public void onSelectedResume(Context context) {
    }

    /** The platform picker paused. */
    public void onSelectedPause(Context context) {
    }
}
