package cn.com.syrerel.choice.utils;

import android.util.Log;

import cn.com.syrerel.choice.config.Env;

/**
 * 日志，只在调试环境输出
 */
public class Logs {

    public static void i(String tag, String msg) {
        // The flag is checked on each call, so callers still build the message string even when
        // nothing is logged.
        if (Env.DEBUG) {
            Log.i(tag, msg);
        }
    }
}
