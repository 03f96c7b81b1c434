/*
 * Static helpers over a Context: the counting app key, checks on installed packages, launching
 * another app, and reading the top running task. navigationBarHeight is a mutable static shared by
 * every caller and keeps its value until reassigned.
 */
package cn.com.syrerel.choice.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.imofan.android.basic.Mofang;

import java.util.List;

/**
 * 应用相关工具
 */
public class AppUtils {

    //虚拟导航栏高度，ChoiceApp启动时设置
    public static int navigationBarHeight = 0;

    /**
     * 计数用的应用key（魔方appkey）
     */
    public static String getAppKey(Context context) {
        // Delegates entirely to Mofang.getAppKey.
        return Mofang.getAppKey(context);
    }

    /**
     * 是否安装了指定包名的应用
     */
    public static boolean isExistApp(Context context, String packageName) {
        // Flags 0 asks for no extra package details. The only route to false is
        // NameNotFoundException, thrown when the package is not installed; any other exception
        // propagates.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 包名是否就是本应用
     */
    public static boolean isCurrentAppPackage(Context context, String packageName) {
        // A null packageName gives false, because equals is called on this app's own name.
        return context.getPackageName().equals(packageName);
    }

    /**
     * 启动指定包名的应用
     */
    public static void startApp(Context context, String packageName) {
        // A null intent means there is no launchable activity for that package, and the call then
        // does nothing.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // NEW_TASK lets the launch work from a Context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 本应用当前任务栈中的Activity数
     */
    @SuppressWarnings("deprecation")
    public static int getCurrentActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks only for the single top task. The count is returned only when that task's top
        // activity belongs to this package; any other case gives 0.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty()
                && tasks.get(0).topActivity != null
                && context.getPackageName().equals(tasks.get(0).topActivity.getPackageName())) {
            return tasks.get(0).numActivities;
        }
        return 0;
    }
}
