/*
 * Reuses ProgressDialog's layout with a fixed login message.
 */
package cn.com.syrerel.choice.common;

import android.app.Activity;

/**
 * 登录中对话框
 */
public class LoginProgressDialog extends ProgressDialog {

    public LoginProgressDialog(Activity activity) {
        super(activity, "正在登录...");
    }

    /**
     * 取消（关闭）对话框，未显示时不做事
     */
    public void cancle() {
        // The isShowing check makes repeated calls harmless.
        if (isShowing()) {
            cancel();
        }
    }
}
