/*
 * Sets up app-wide services and reports a start-up. init starts Mofang first, then builds
 * HttpManager over the application context with a fixed host list for its HTTP CDN option and with
 * HTTPS on, and only then initialises ImageLoader. reportStartUp posts only for a logged-in
 * account, and it records the day of a successful report in preferences.
 */
package cn.com.syrerel.choice.utils;

import android.app.Application;
import android.content.Context;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.syrerel.choice.ChoiceApp;
import cn.com.syrerel.choice.config.Config;
import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.http.HttpResponseHandler;

import com.imofan.android.basic.Mofang;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * App初始化
 */
public class InitUtils {

    /**
     * 构建默认请求头
     */
    private static HashMap<String, String> getDefaultHeaders() {
        HashMap<String, String> heads = new HashMap<>();
        heads.put("User-Agent", Env.userAgent);
        heads.put("APP", Env.userApp);
        heads.put("Appsession", Mofang.getDevId(ChoiceApp.mAppContext));
        heads.put("Version", Env.versionName);
        return heads;
    }

	public static void init(Context context){
		//魔方
		initMofan(context);
		//启用HttpDNS的域名
		ArrayList<String> ipPrefixList = new ArrayList<>();

		// Hosts listed here are handed to setHttpCDNEnable below; a host left out of the list is
		// not covered by that setting.
		ipPrefixList.add("host01.example");
		ipPrefixList.add("host02.example");
		ipPrefixList.add("host03.example");
		ipPrefixList.add("host04.example");
		ipPrefixList.add("host05.example");
        ipPrefixList.add("host06.example");
		ipPrefixList.add("host07.example");
		ipPrefixList.add("host08.example");
		ipPrefixList.add("host09.example");
		ipPrefixList.add("count.imofan.com");
		ipPrefixList.add("host10.example");
		ipPrefixList.add("host11.example");

		// getApplicationContext() is cast to Application as the builder requires. The string
		// argument is passed along as the switch name for the CDN option.
		new HttpManager.Builder((Application)context.getApplicationContext())
				.setHttpCDNEnable(true, ipPrefixList, "httpdns_config_switch_android_yuexuan")
				.setHttps(true).build();

		ImageLoader.init(context);
	}

    private static void initMofan(Context context) {
        Mofang.init(context);
    }

	public static void reportStartUp() {
        // Logged-out users send nothing, and no date is written.
        if (AccountUtils.isLogin()) {
            String session = AccountUtils.getLoginAccount().getSessionId();
            String deviceId = Mofang.getDevId(ChoiceApp.mAppContext);
            Map<String, String> headMap = new HashMap<>();
            // The session travels as a cookie whose name is Config.COMMON_SESSION_ID.
            headMap.put("Cookie", Config.COMMON_SESSION_ID + "=" + session);
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("type", "2");
            // The token is the device id followed directly by the user id, so device abc and user
            // 42 give abc42.
            paramMap.put("token", deviceId + AccountUtils.getLoginAccount().getUserId());
            HttpResponseHandler httpResponseHandler = new HttpResponseHandler() {
                @Override
                public void onSuccess(HttpManager.PCResponse response) {
                    // On success the day is stored as eight digits yyyyMMdd under key time in the
                    // reportstartup preferences. A failure stores nothing.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                    String time = dateFormat.format(new Date());
                    PreferencesUtils.setPreferences(ChoiceApp.mAppContext, "reportstartup", "time", time);
                }

                @Override
                public void onException(Exception exception) {
                }
            };
            // Posted over the network with the cookie header and form parameters; no body string
            // is passed.
            HttpManager.getInstance().asyncRequest(Urls.REPORTSTARTUP, httpResponseHandler,
                    HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.POST, null, headMap, paramMap);
        }
	}
}
