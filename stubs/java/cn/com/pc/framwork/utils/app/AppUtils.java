/*
 * Stand-in for cn.com.pc.framwork.utils.app.AppUtils of the maker's in-house app framework (not
 * available).
 */
package cn.com.pc.framwork.utils.app;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public class AppUtils {

    /** True when one of this app's tasks is running (has an activity). */
    public static boolean isRunning(Context context) {
        for (ActivityManager.RunningTaskInfo task : getTasks(context)) {
            if (task.baseActivity != null && context.getPackageName().equals(task.baseActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /** Class name of the activity on top of the front task, or null when there is none. */
    public static String getTopActivity(Context context) {
        List<ActivityManager.RunningTaskInfo> tasks = getTasks(context);
        if (tasks.isEmpty()) {
            return null;
        }
        ComponentName top = tasks.get(0).topActivity;
        return top != null ? top.getClassName() : null;
    }

    private static List<ActivityManager.RunningTaskInfo> getTasks(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getRunningTasks(100);
    }
}
