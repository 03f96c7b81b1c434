/*
 * Turns an error into a short toast built from app string resources, using the application context
 * held by ChoiceApp. When that context is null, nothing is shown. One overload picks the text by
 * exception type, and the other shows a caller's message as it is.
 */
package cn.com.syrerel.choice.utils;

import android.content.Context;
import android.widget.Toast;

import cn.com.syrerel.choice.ChoiceApp;
import cn.com.syrerel.choice.R;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

/**
 * 异常处理工具类
 */
public class ExceptionUtils {
    /**
     * 异常处理
     */
    public static void exceptionHandler(Throwable e) {

        Context context = ChoiceApp.mAppContext;
        if (context != null) {
            // JSON errors and any Throwable not matched below share the parse-failure text, while
            // a NullPointerException shows the no-data text.
            if (e instanceof JSONException) {
                // A duration of 0 is Toast.LENGTH_SHORT.
                Toast.makeText(context, context.getString(R.string.hit_prase_json_failure), 0).show();
            } else if (e instanceof NullPointerException) {
                Toast.makeText(context, context.getString(R.string.hit_no_data), 0).show();
            } else if (e instanceof UnknownHostException) {
                Toast.makeText(context, context.getString(R.string.hit_network_failure), 0).show();
            } else if (e instanceof SocketException) {
                Toast.makeText(context, context.getString(R.string.hit_network_failure), 0).show();
            } else if (e instanceof SocketTimeoutException) {
                Toast.makeText(context, context.getString(R.string.hit_network_failure), 0).show();
            } else if (e instanceof ConnectTimeoutException) {
                Toast.makeText(context, context.getString(R.string.hit_network_failure), 0).show();
            } else {
                Toast.makeText(context, context.getString(R.string.hit_prase_json_failure), 0).show();
            }
        }
    }


    /**
     * 异常处理
     */
    public static void exceptionHandler(String msg) {
        Context context = ChoiceApp.mAppContext;
        // A null context, or a message that TextUtils.isEmpty accepts, shows nothing.
        if (context != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, 0).show();
        }
    }
}
