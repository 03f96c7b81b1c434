/*
 * Stand-in for cn.com.pc.framwork.utils.app.SoftInputUtils of the maker's in-house app framework
 * (not available): shows and hides the soft keyboard for an activity's focused view.
 */
package cn.com.pc.framwork.utils.app;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class SoftInputUtils {
    /** openSoftInput waits this long, so a screen still being laid out gets its focus first. */
    private static final long OPEN_DELAY = 300;

    public static void closedSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void openSoftInput(final Activity activity) {
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                openSoftInputImmediately(activity);
            }
        }, OPEN_DELAY);
    }

    public static void openSoftInputImmediately(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }
}
