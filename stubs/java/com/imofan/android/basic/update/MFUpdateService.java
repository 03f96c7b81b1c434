/*
 * Stand-in for com.imofan.android.basic.update.MFUpdateService of the Mofang update SDK (not
 * available): the update check finds no update, so no callback is made and nothing is installed.
 */
package com.imofan.android.basic.update;

import android.app.Activity;

public class MFUpdateService {
    public static final int CUSTOM_UPDATEDIALOG = 1;

    public interface MFUpdateCallback {
        void onDetectSuccess(MFUpdateAPKInfo apkInfo);

        void onDetectedError();

        void netWorkError();
    }

    /** Finds no update: the callback is not called. */
    public static void check(Activity activity, MFUpdateCallback callback, boolean showToast) {
    }

    public static void setUpdateDialogMode(int mode) {
    }

    public static void autoUpdate(Activity activity, int appNameRes, int iconRes, boolean showToast) {
    }
}
