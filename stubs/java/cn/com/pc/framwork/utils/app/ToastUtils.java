/*
 * Stand-in for cn.com.pc.framwork.utils.app.ToastUtils of the maker's in-house app framework (not
 * available).
 */
package cn.com.pc.framwork.utils.app;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void showShort(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG);
    }
}
