/*
 * Converts dip to pixels and reads the screen size from the Context's current display metrics.
 */
package cn.com.syrerel.choice.utils;

import android.content.Context;

/**
 * 屏幕尺寸与单位换算
 */
public class DisplayUtils {

    /**
     * dip 转 px（四舍五入）
     */
    public static int convertDIP2PX(Context context, float dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values. For example, 3 dip at density 1.5
        // is 4.5, plus 0.5 gives 5.0, so the result is 5.
        return (int) (dip * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeigth(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
