/*
 * Wraps Activity starts so that every launch carries FLAG_ACTIVITY_SINGLE_TOP, which reuses a
 * matching activity already at the top instead of stacking a new one. Targets whose class name
 * ends in LoginActivity slide in from the bottom through overridePendingTransition, and that call
 * needs the context to be an Activity.
 */
package cn.com.syrerel.choice.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.com.syrerel.choice.R;

/**
 * 跳转工具类
 */
public class IntentUtils {
	/** 不带参跳转*/
	public static void startActivity(Context activity, Class<?> cls) {
		// A null context is ignored without any error.
		if (activity != null) {
			Intent intent = new Intent(activity, cls);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(intent);
            // Any name with this suffix matches, such as a class called QuickLoginActivity. The
            // cast throws ClassCastException if the context is not an Activity.
            if (cls.getName().endsWith("LoginActivity")) {
                ((Activity) activity).overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
            }
		}
	}

	/** 带参跳转*/
	public static void startActivity(Context activity, Intent intent) {
		if (activity != null && intent != null) {
			// The caller's Intent is modified in place, and this overload never applies the login
			// animation.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(intent);
		}
	}

	/** 带参跳转*/
	public static void startActivity(Context activity, Class<?> cls, Bundle bundle) {
		if (activity != null) {
			Intent intent = new Intent(activity, cls);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			//添价带过来的数据
			if (bundle != null) {
				// Bundle extras are copied into the intent; a null bundle simply launches without
				// extras.
				intent.putExtras(bundle);
			}
			activity.startActivity(intent);
            if (cls.getName().endsWith("LoginActivity")) {
                ((Activity) activity).overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
            }
		}
	}

	/**
	 * @param activity 当前Activity
	 * @param cls 跳转的Activity
	 * @param bundle	参数
	 * @param requestCode 需要回调(为StartActivtyForResult(intent,requestCode)中requestCode)
     */
    public static void startActivityForResult(Context activity, Class<? extends Activity> cls, Bundle bundle, int requestCode) {
        // There is no null check here: the context must be a non-null Activity, because it is cast
        // for startActivityForResult.
        Intent intent = new Intent(activity, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // 添价带过来的数据
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        ((Activity)activity).startActivityForResult(intent, requestCode);
        if (cls.getName().endsWith("LoginActivity")) {
            ((Activity) activity).overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
        }
    }
}
