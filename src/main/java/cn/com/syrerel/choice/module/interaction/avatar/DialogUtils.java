/*
 * Keeps one shared progress dialog in a static field: showing a new one first dismisses any
 * earlier one, and hiding clears the field.
 */
package cn.com.syrerel.choice.module.interaction.avatar;

import android.app.Activity;

import cn.com.syrerel.choice.common.ProgressDialog;

/**
 * 相册读取时的加载框，同一时间只有一个
 */
public class DialogUtils {

    private static ProgressDialog progressDialog;

    public static void showProgressDialog(Activity activity) {
        hideProgressDialog();
        progressDialog = new ProgressDialog(activity);
        progressDialog.show();
    }

    public static void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
