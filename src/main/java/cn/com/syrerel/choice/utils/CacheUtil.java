/*
 * Clears and measures the app's caches: clearAllCache empties the WebView cache on the calling
 * thread, then clears the image cache on a new thread and signals completion by sending message 0
 * to the given Handler.
 */
package cn.com.syrerel.choice.utils;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.webkit.WebView;

import cn.com.pc.framwork.module.imageloader.ImageLoader;

public class CacheUtil {
    public static void clearAllCache(Context context, FragmentManager fragmentManager, final Handler ccHandler ) {
        WebView webView = null;
        if (webView == null) {
            webView = new WebView(context);
        }
        webView.clearCache(true);

        /* 开线程清理其他缓存 */
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        //清图片缓存
                        ImageLoader.clearCache(context);
                        ccHandler.sendEmptyMessage(0);
                    }
                }).start();

    }



    /**
     * @decription 获取所有缓存大小的和
     */
    public static String getAllCacheSize(Context context) {
        float totalSize = 0;
        /* 图片缓存的大小 */
        long imageCacheSize = ImageLoader.getCacheSize();
        // Bytes are converted to megabytes as a float; e.g. 5,242,880 bytes gives 5.0 and the
        // string "5.0".
        totalSize += (float) imageCacheSize / 1024 / 1024;

        return totalSize + "";
    }
}
