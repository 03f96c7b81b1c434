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

    private static Activity checkedBy;

    /** Finds no update: the callback is not called. Remembers who asked. */
    public static void check(Activity activity, MFUpdateCallback callback, boolean showToast) {
        checkedBy = activity;
    }

    /** The activity that asked for the last update check, or null. */
    public static Activity getCheckedBy() {
        return checkedBy;
    }

    public static void setUpdateDialogMode(int mode) {
    }

    public static void autoUpdate(Activity activity, int appNameRes, int iconRes, boolean showToast) {
    }
}
