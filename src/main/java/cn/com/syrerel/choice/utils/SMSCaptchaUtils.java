/*
 * Requests an SMS verification code from the server with a forced-network POST and reports the
 * result through SMSCaptchaCallback. Both public entry points build headers and a form body, then
 * hand off to post, which parses the JSON reply. The body includes an MD5 key made from a fixed
 * page name plus the current millisecond time. A code of 0 means success. Any other code, an
 * unparseable reply or a transport error calls onFailure and shows a toast.
 */
package cn.com.syrerel.choice.utils;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.pc.framwork.utils.operation.MD5Utils;
import cn.com.syrerel.choice.ChoiceApp;
import cn.com.syrerel.choice.config.Config;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.http.HttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信验证码工具类
 */
public class SMSCaptchaUtils {

    /**
     * Each request ends in exactly one of these two calls, and onSuccess receives the whole parsed
     * reply.
     */
    public interface SMSCaptchaCallback {
        void onSuccess(JSONObject jsonObj);
        void onFailure();
    }

    public static void acquireCaptcha(String phoneNumber, final SMSCaptchaCallback captchaCallback) {
        String Vkey = "sendVerificationCode.jsp";
        long vCodeTime = System.currentTimeMillis();
        // The key is the MD5 of the page name and the timestamp joined as text, e.g.
        // "sendVerificationCode.jsp123". The same vCodeTime goes out as VCodeTime, so the key and
        // its time stay paired.
        String vCodeKey = MD5Utils.digest2Str(Vkey + vCodeTime);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("referer", "mobileRegister.jsp");
        Map<String, String> bodyMap = new HashMap<String, String>();
        bodyMap.put("act", "getPassword");
        bodyMap.put("mobile", phoneNumber);
        bodyMap.put("vCodeKey", vCodeKey);
        bodyMap.put("VCodeTime", vCodeTime + "");
        post(Urls.GET_PHONT_CAPTCHA, headers, bodyMap, captchaCallback);
    }

    public static void acquirePhoneBindCaptcha(String phoneNumber, String thirdSession, final SMSCaptchaCallback callback) {
        Map<String, String> headers = new HashMap<String, String>();
        // The app session cookie is followed by a semicolon and then the caller's thirdSession
        // string, appended verbatim.
        headers.put("Cookie", Config.COMMON_SESSION_ID + "=" + AccountUtils.getSessionId() + ";" + thirdSession);
        Map<String, String> bodyMap = new HashMap<String, String>();
        bodyMap.put("act", "getPassword");
        bodyMap.put("mobile", phoneNumber);
        String Vkey = "sendVerificationCode.jsp";
        long vCodeTime = System.currentTimeMillis();
        String vCodeKey = MD5Utils.digest2Str(Vkey + vCodeTime);
        bodyMap.put("vCodeKey", vCodeKey);
        bodyMap.put("VCodeTime", vCodeTime + "");
        post(Urls.GET_PHONT_CAPTCHA, headers, bodyMap, callback);
    }

    private static void post(String url, Map<String, String> headers,
                             Map<String, String> bodyMap, final SMSCaptchaCallback captchaCallback) {
        HttpManager.getInstance().asyncRequest(url, new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpManager.PCResponse response) {
                try {
                    JSONObject jsonObj = new JSONObject(response.getResponse());
                    // optInt yields 0 when "code" is absent, so a reply without that field takes
                    // the success branch.
                    int code = jsonObj.optInt("code");
                    if (code == 0) {
                        captchaCallback.onSuccess(jsonObj);
                    } else {
                        // The server's own message is toasted after the callback has run.
                        captchaCallback.onFailure();
                        ToastUtils.showLong(ChoiceApp.mAppContext, jsonObj.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showLong(ChoiceApp.mAppContext, "网络异常");
                    captchaCallback.onFailure();
                }
            }

            @Override
            public void onException(Exception exception) {
                ToastUtils.showLong(ChoiceApp.mAppContext, "网络异常");
                captchaCallback.onFailure();
            }
        }, HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.POST, "", headers, bodyMap);
    }

}
