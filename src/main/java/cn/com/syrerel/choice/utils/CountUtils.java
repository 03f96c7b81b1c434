/*
 * Sends fire-and-forget counter hits: incCounterAsyn has initURL build the query URL into the
 * shared static countURL, then posts that URL through HttpManager. The response and any exception
 * are both ignored, so callers get no feedback on whether a count was recorded.
 */
package cn.com.syrerel.choice.utils;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.syrerel.choice.ChoiceApp;
import cn.com.syrerel.choice.config.Count;
import cn.com.syrerel.choice.http.HttpResponseHandler;

import com.imofan.android.basic.MFStatInfo;

import java.net.URLEncoder;

/**
 * 计数工具类
 * 
 */
public class CountUtils {
    private static final String TAG = "CountUtils";
    private static String countURL;

    /**
     * 计数
     */
    public static void incCounterAsyn(int cId, String url, String dev_id) {
        // Channel ids of zero or below send nothing at all.
        if (cId > 0) {
            initURL(cId, url, dev_id);
            HttpResponseHandler count = new HttpResponseHandler() {

                @Override
                public void onSuccess(HttpManager.PCResponse response) {
                }

                @Override
                public void onException(Exception exception) {
                }
            };
            // All values travel in countURL's query string; the remaining arguments are empty or
            // null.
            HttpManager.getInstance().asyncRequest(countURL, count,
                    HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.POST, "", null, null);
        }
    }

    /**
     * 初始化地址
     * 
     * @param cId
     * @param url
     */
    private static void initURL(int cId, String url, String dev_id) {
        try {
            // A null or empty url drops the url parameter; the url value is URL-encoded, the other
            // values are appended as they are.
            if (url == null || "".equals(url)) {
                countURL = Count.APP_COUNTER + "?channel=" + cId + "&dev_id=" + dev_id + "&appkey="
                        + AppUtils.getAppKey(ChoiceApp.mAppContext) + "&app_ver=" + MFStatInfo.getString("app_ver", "");
            } else {
                // Only url is encoded, so a url of "a b" is sent as url=a+b, because URLEncoder
                // turns spaces into plus signs.
                countURL = Count.APP_COUNTER + "?channel=" + cId + "&url=" + URLEncoder.encode(url, "UTF-8") + "&dev_id=" + dev_id + "&appkey="
                        + AppUtils.getAppKey(ChoiceApp.mAppContext) + "&app_ver=" + MFStatInfo.getString("app_ver", "");
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed, leaving countURL with whatever value it held
            // before.
            e.printStackTrace();
        }
    }
}
