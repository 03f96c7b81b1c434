/*
 * Stand-in for cn.com.pc.framwork.utils.app.DensityUtils of the maker's in-house app framework
 * (not available).
 */
package cn.com.pc.framwork.utils.app;

import android.content.Context;

public class DensityUtils {

    /** dp to px, rounded. */
    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
