/*
 * Stand-in for cn.com.pc.framwork.utils.app.ScreenUtils of the maker's in-house app framework (not
 * available).
 */
package cn.com.pc.framwork.utils.app;

import android.content.Context;

public class ScreenUtils {

    /** Screen width in px. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Screen height in px. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
