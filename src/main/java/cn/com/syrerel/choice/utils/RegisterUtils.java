/*
 * Wraps the account server's registration, captcha, phone-binding, mail-confirmation and password
 * endpoints as static helpers, each sending one asynchronous request through the shared
 * HttpManager and forcing a network fetch. Each helper fills a form map, and sometimes a header
 * map with a session cookie, then posts it to a URL from Urls with the encoding query appended.
 * Its callback parses the reply as JSON, reads a status or code field and calls the caller's
 * RegisterListener. Replies that are null or have an empty body are dropped without any listener
 * call, so callers must not rely on always hearing back.
 */
package cn.com.syrerel.choice.utils;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.module.http.HttpManager.PCResponse;
import cn.com.pc.framwork.module.http.HttpManager.RequestCallBack;
import cn.com.pc.framwork.module.http.RequestCallBackHandler;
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

public class RegisterUtils {
    public static final String TAG = "RegisterService";
    /**
     * Request-kind and server-status constants; PASSWD_TOO_SHORT and USER_NAME_TOO_LONG share the
     * value 3, so a status of 3 can only be told apart by which endpoint returned it.
     */
    public static final int PHONE_REGISTER = 101;
    public static final int GET_PHONE_CAPTCHA = 102;
    public static final int MAIL_REGISTER = 103;
    public static final int CONFIRM_USERNAME = 104;
    public static final int CONFIRM_PHONE_NUM = 105;
    public static final int CONFIRM_MAIL = 106;
    public static final int PASSWD_TOO_LONG = 5;
    public static final int PASSWD_TOO_SHORT = 3;
    public static final int USER_NAME_TOO_LONG = 3;
    public static final int USER_NAME_ILLEGAL = 4;
    /**
     * Mutable static registration state shared by every caller in the process; none of the helpers
     * below read or write it, and the parameters named userName, passwd and isRegist shadow these
     * fields inside the methods that declare them.
     */
    public static boolean isRegist = false;
    public static boolean isMail = false;
    public static String userName = "";
    public static String passwd = "";
    public static String mail = "";
    public static final int GET_CAPTCHA_PIC = 107;

    /**
     * Registers an account with a phone number and an SMS code. Success is status 0 in the reply;
     * any other status goes to onFailure(status, desc), so the caller gets the server's raw status
     * value as the failure code.
     */
    public static void registerByPhone(String phoneNum, String verifyCode, String userName, String passwd,
                                       final RegisterListener listener) {
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("mobile", phoneNum);
        bodyMap.put("mobileVCode", verifyCode);
        bodyMap.put("req_enc", "utf-8");
        bodyMap.put("resp_enc", "utf-8");
        bodyMap.put("username", userName);
        bodyMap.put("password", passwd);
        // The server expects a confirmation field, so the same password is sent twice and the two
        // can never differ here.
        bodyMap.put("passwordConfirm", passwd);
        bodyMap.put("noAccountName", "1");
        RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(PCResponse response) {
                // A null or blank reply falls through with no listener call, and the caller's UI
                // is left waiting.
                if (response != null && !TextUtils.isEmpty(response.getResponse())) {
                    JSONObject jsonObj;
                    try {
                        jsonObj = new JSONObject(response.getResponse());
                        // optInt yields 0 when "status" is missing, so a JSON reply without that
                        // key counts as success.
                        int status = jsonObj.optInt("status");
                        if (status == 0) {
                            listener.onSuccess(jsonObj);
                        } else {
                            listener.onFailure(status, jsonObj.optString("desc"));
                        }
                    } catch (Exception e) {
                        listener.onFailure(e);
                    }
                }
            }

            public void onException(Exception e) {
                listener.onFailure(e);
            }
        };
        // Encoding flags go both in the query string and in the body; the extra null argument
        // means no custom headers are sent.
        HttpManager.getInstance().asyncRequest(Urls.REGISTER_BY_PHONE + "?req_enc=utf-8&resp_enc=utf-8",
                requestCallBack, HttpManager.RequestType.FORCE_NETWORK,
                HttpManager.RequestMode.POST, "", null, bodyMap);

    }

    /**
     * Requests an SMS code from the login-free code endpoint. The request key is the MD5 of the
     * fixed page name followed by the current millisecond time, and the time itself is sent too,
     * so the server can recompute the key. For example, a clock of 1700000000000 hashes the text
     * "sendVerificationCode.jsp1700000000000" and sends "1700000000000" as VCodeTime.
     */
    public static void getFreeLogionPhoneCaptcha(String phoneNum, boolean isCheckVerCode, boolean isRegist,
                                                 String captcha, String commonSessionId, final RegisterListener listener) {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> bodyMap = new HashMap<>();
        String Vkey = "sendVerificationCode.jsp";
        long vCodeTime = System.currentTimeMillis();
        String vCodeKey = MD5Utils.digest2Str(Vkey + vCodeTime);
        // Without the registration flag the request is marked as a password-recovery request.
        if (!isRegist) {
            bodyMap.put("act", "getPassword");
        }
        // When an image captcha must be checked, the caller's session cookie string goes in the
        // Cookie header exactly as given, so it must already hold the "name=value" form the server
        // expects.
        if (isCheckVerCode) {
            headers.put("Cookie", commonSessionId);
            bodyMap.put("captcha", captcha);
        }
        bodyMap.put("vCodeKey", vCodeKey);
        bodyMap.put("VCodeTime", vCodeTime + "");
        bodyMap.put("mobile", phoneNum);
        Logs.i(TAG, "获取手机验证码=======");
        // 启动异步线程，开始请求
        RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(PCResponse response) {

                if (response != null && !TextUtils.isEmpty(response.getResponse())) {
                    JSONObject jsonObj;
                    try {
                        jsonObj = new JSONObject(response.getResponse());
                        // This endpoint reports its outcome with "code" and "message", not
                        // "status" and "desc" as the registration calls do; code 0, also the value
                        // when the key is missing, means success.
                        int code = jsonObj.optInt("code");
                        if (code == 0) {
                            listener.onSuccess(jsonObj);
                        } else {
                            listener.onFailure(code, jsonObj.optString("message"));
                        }
                    } catch (Exception e) {
                        listener.onFailure(e);
                    }
                }
            }

            public void onException(Exception e) {
                listener.onFailure(e);
            }
        };
        HttpManager.getInstance().asyncRequest(Urls.GET_LOGINFREE_PHONT_CAPTCHA
                        + "?req_enc=utf-8&resp_enc=utf-8", requestCallBack, HttpManager.RequestType.FORCE_NETWORK,
                HttpManager.RequestMode.POST, "", headers, bodyMap);
    }

    /**
     * Requests an SMS code, choosing the endpoint by isSendVerication2: true uses the login-free
     * URL, false the plain one. Unlike the method above, it sends a referer header and no cookie,
     * and it puts the captcha under "verificationCode".
     */
    public static void getPhoneCaptcha(final String phoneNum, boolean isCheckVerCode, boolean isRegist,
                                       final String captcha, final boolean isSendVerication2, final RegisterListener listener) {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> bodyMap = new HashMap<>();
        headers.put("referer", "mobileRegister.jsp");
        String Vkey = "sendVerificationCode.jsp";
        long vCodeTime = System.currentTimeMillis();
        String vCodeKey = MD5Utils.digest2Str(Vkey + vCodeTime);
        // The two flags write the same "act" key, and the check runs second, so it wins. With
        // isRegist false and isCheckVerCode true, "getPassword" is overwritten and "act" ends as
        // "check".
        if (!isRegist) {
            bodyMap.put("act", "getPassword");
        }
        if (isCheckVerCode) {
            bodyMap.put("act", "check");
            bodyMap.put("verificationCode", captcha);
        }
        bodyMap.put("vCodeKey", vCodeKey);
        bodyMap.put("VCodeTime", vCodeTime + "");
        bodyMap.put("mobile", phoneNum);
        Logs.i(TAG, "获取手机验证码=======");
        // 启动异步线程，开始请求
        RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(PCResponse response) {
                if (response != null && !TextUtils.isEmpty(response.getResponse())) {
                    JSONObject jsonObj;
                    try {
                        jsonObj = new JSONObject(response.getResponse());
                        int code = jsonObj.optInt("code");
                        if (code == 0) {
                            listener.onSuccess(jsonObj);
                        } else {
                            listener.onFailure(code, jsonObj.optString("message"));
                        }
                    } catch (Exception e) {
                        listener.onFailure(e);
                    }
                }
            }

            public void onException(Exception e) {
                listener.onFailure(e);
            }
        };
        // Both branches share the headers, body and callback, so only the target URL differs.
        if (isSendVerication2) {
            HttpManager.getInstance().asyncRequest(Urls.GET_LOGINFREE_PHONT_CAPTCHA
                            + "?req_enc=utf-8&resp_enc=utf-8", requestCallBack, HttpManager.RequestType.FORCE_NETWORK,
                    HttpManager.RequestMode.POST, "", headers, bodyMap);
        } else {
            HttpManager.getInstance().asyncRequest(Urls.GET_PHONT_CAPTCHA
                            + "?req_enc=utf-8&resp_enc=utf-8", requestCallBack, HttpManager.RequestType.FORCE_NETWORK,
                    HttpManager.RequestMode.POST, "", headers, bodyMap);
        }
    }

    /**
     * Binds a phone number to the logged-in account, or in check mode only asks the bind endpoint
     * about the current binding. isCheck is auto-unboxed, so it must not be null, and a login
     * account must exist because its session id is read at once to build the cookie.
     */
    public static void bindPhoneNum(String phoneNum, String verifyCode, Boolean isCheck, final RegisterListener listener) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", Config.COMMON_SESSION_ID + "=" + AccountUtils.getLoginAccount().getSessionId());
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("req_enc", "utf-8");
        bodyMap.put("resp_enc", "utf-8");
        // Check mode sends just "act=check"; the phone number and verification code are ignored.
        if (isCheck) {
            bodyMap.put("act", "check");
        } else {
            bodyMap.put("act", "bind");
            bodyMap.put("mobile", phoneNum);
            bodyMap.put("verificationCode", verifyCode);
        }
        RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(PCResponse response) {
                if (response != null && !TextUtils.isEmpty(response.getResponse())) {
                    JSONObject jsonObj;
                    try {
                        jsonObj = new JSONObject(response.getResponse());
                        // Success is code 0; otherwise onFailure receives the server code and its
                        // "message" text.
                        int code = jsonObj.optInt("code");
                        if (code == 0) {
                            listener.onSuccess(jsonObj);
                        } else {
                            listener.onFailure(code, jsonObj.optString("message"));
                        }
                    } catch (Exception e) {
                        listener.onFailure(e);
                    }
                }
            }

            public void onException(Exception e) {
                listener.onFailure(e);
            }
        };
        HttpManager.getInstance().asyncRequest(Urls.MOBILE_BIND + "?req_enc=utf-8&resp_enc=utf-8", requestCallBack,
                HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.POST, "", headers, bodyMap);
    }

    /**
     * Completes an override bind of a phone number, using the session id from AccountUtils in the
     * cookie. It uses a RequestCallBackHandler instead of HttpResponseHandler, so transport errors
     * arrive through onFailure(int, Exception) and the parsed reply through onResponse.
     */
    public static void mobileOverBind(String phone, String validateCode, final RegisterListener listener) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", Config.COMMON_SESSION_ID + "=" + AccountUtils.getSessionId());
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("mobile", phone);
        bodyMap.put("act", "bind");
        bodyMap.put("verificationCode", validateCode);
        HttpManager.getInstance().asyncRequest(Urls.MOBILE_OVER_BIND, new RequestCallBackHandler() {
            @Override
            public void onFailure(int errorCode, Exception e) {
                listener.onFailure(e);
            }

            // No background work is done, so resultObject in onResponse is always null and the raw
            // reply is parsed there.
            @Override
            public Object doInBackground(PCResponse mResponse) {
                return null;
            }

            @Override
            public void onResponse(Object resultObject, PCResponse mResponse) {
                JSONObject jsonObj;
                try {
                    // There is no null or empty check here as in the other helpers; a malformed
                    // body ends in the JSONException branch and is reported through
                    // onFailure(Throwable).
                    jsonObj = new JSONObject(mResponse.getResponse());
                    int code = jsonObj.optInt("code");
                    String message = jsonObj.optString("message");
                    if (code == 0) {
                        listener.onSuccess(jsonObj);
                    } else {
                        listener.onFailure(code, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure(e);
                }
            }
        }, HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.POST, "", headers, bodyMap);
    }

    /**
     * Registers an account by e-mail. snsId is sent verbatim as the Cookie header, which ties the
     * image captcha to the session that fetched it. The body also carries a fixed return URL for
     * the server.
     */
    public static void registerByMail(String snsId, String mail, String captcha, String userName, String passwd,
                                      final RegisterListener listener) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", snsId);
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("email", mail);
        bodyMap.put("captcha", captcha);
        bodyMap.put("req_enc", "utf-8");
        bodyMap.put("resp_enc", "utf-8");
        bodyMap.put("username", userName);
        bodyMap.put("password", passwd);
        bodyMap.put("passwordConfirm", passwd);
        bodyMap.put("return", "http://www.site.example/login.jsp");
        RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(PCResponse response) {
                if (response != null && !TextUtils.isEmpty(response.getResponse())) {
                    JSONObject jsonObj;
                    try {
                        jsonObj = new JSONObject(response.getResponse());
                        int status = jsonObj.optInt("status");
                        // Status 0 is success; 12 and 13 both map to onFailure(1, fixed
                        // captcha-error text), so callers can test code 1 to refocus the captcha
                        // field. Any other status becomes onFailure(0, desc), so the server's
                        // status value is lost for those cases.
                        switch (status) {
                            case 0:
                                listener.onSuccess(jsonObj);
                                break;
                            case 12:
                                listener.onFailure(1, "验证码错误");
                                break;
                            case 13:
                                listener.onFailure(1, "验证码错误");
                                break;
                            default:
                                listener.onFailure(0, jsonObj.optString("desc"));
                                break;
                        }
                    } catch (Exception e) {
                        listener.onFailure(e);
                    }
                }
            }

            public void onException(Exception e) {
                listener.onFailure(e);
            }
        };
        HttpManager.getInstance().asyncRequest(
                Urls.REGISTER_BY_MAIL + "?req_enc=utf-8&resp_enc=utf-8", requestCallBack,
                HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.POST, "", headers, bodyMap);
    }

    /**
     * Asks the server whether a user name is acceptable. Every failure is reported with code 0,
     * and only the message tells the cases apart.
     */
    public static void confirmUserName(String userName, final RegisterListener listener) {
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("req_enc", "utf-8");
        bodyMap.put("resp_enc", "utf-8");
        bodyMap.put("username", userName);
        RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(PCResponse response) {
                if (response != null && !TextUtils.isEmpty(response.getResponse())) {
                    JSONObject jsonObj;
                    try {
                        jsonObj = new JSONObject(response.getResponse());
                        int status = jsonObj.optInt("status");
                        if (status == 0) {
                            listener.onSuccess(jsonObj);
                        } else if (status == USER_NAME_ILLEGAL) {
                            listener.onFailure(0, "用户名含非法字符");
                        } else if (status == USER_NAME_TOO_LONG) {
                            listener.onFailure(0, "用户名过长");
                        } else {
                            listener.onFailure(0, jsonObj.optString("desc"));
                        }

                    } catch (Exception e) {
                        listener.onFailure(e);
                    }
                }
            }

            public void onException(Exception e) {
                listener.onFailure(e);
            }
        };
        HttpManager.getInstance().asyncRequest(
                Urls.CONFIRM_USERNAME + "?req_enc=utf-8&resp_enc=utf-8",
                requestCallBack, HttpManager.RequestType.FORCE_NETWORK,
                HttpManager.RequestMode.POST, "", null, bodyMap);
    }

    /**
     * Checks that a phone number is already registered, as the password-recovery flow needs.
     * Success is the specific status 43; every other status shows a long toast through the
     * application context instead of calling the listener, so the caller gets no callback in that
     * case.
     */
    public static void checkPhoneUsable(String phoneNum, final RegisterListener listener) {
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("req_enc", "utf-8");
        bodyMap.put("resp_enc", "utf-8");
        bodyMap.put("mobile", phoneNum);
        RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(PCResponse response) {
                if (response != null && !TextUtils.isEmpty(response.getResponse())) {
                    JSONObject jsonObj;
                    try {
                        jsonObj = new JSONObject(response.getResponse());
                        int status = jsonObj.optInt("status");
                        if (status == 43) {
                            listener.onSuccess(jsonObj);
                        } else {
                            ToastUtils.showLong(ChoiceApp.mAppContext, "手机号未注册");
                        }
                    } catch (Exception e) {
                        listener.onFailure(e);
                    }
                }
            }

            public void onException(Exception e) {
                listener.onFailure(e);
            }
        };
        HttpManager.getInstance().asyncRequest(
                Urls.CONFIRM_PHONE_NUM + "?req_enc=utf-8&resp_enc=utf-8", requestCallBack,
                HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.POST, "", null, bodyMap);
    }

    /**
     * Checks whether a phone number may be bound to the current account, using the same endpoint
     * as checkPhoneUsable with "checkoverBind" added.
     */
    public static void checkPhoneBinded(String phoneNum, final RegisterListener listener) {
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("req_enc", "utf-8");
        bodyMap.put("resp_enc", "utf-8");
        bodyMap.put("mobile", phoneNum);
        bodyMap.put("checkoverBind", "true");
        RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(PCResponse response) {
                if (response != null && !TextUtils.isEmpty(response.getResponse())) {
                    JSONObject jsonObj;
                    try {
                        jsonObj = new JSONObject(response.getResponse());
                        int status = jsonObj.optInt("status");
                        int overBind = jsonObj.optInt("overBind");
                        // A free number (status 0) passes, and so does status 43 when overBind is
                        // 0. Status 43 with overBind 1 shows the "already registered" toast and
                        // calls no listener. A missing overBind key reads as 0 through optInt, so
                        // it counts as allowed.
                        if (status == 0 || (status == 43 && overBind == 0)) {
                            listener.onSuccess(jsonObj);
                        } else {
                            ToastUtils.showLong(ChoiceApp.mAppContext, "该手机号码已注册。请绑定其他号码。");
                        }

                    } catch (Exception e) {
                        listener.onFailure(e);
                    }
                }
            }

            public void onException(Exception e) {
                listener.onFailure(e);
            }
        };
        HttpManager.getInstance().asyncRequest(
                Urls.CONFIRM_PHONE_NUM + "?req_enc=utf-8&resp_enc=utf-8", requestCallBack,
                HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.POST, "", null, bodyMap);
    }

    /**
     * Validates that the given phone is the one on the logged-in account before a password is set,
     * sending the session cookie from AccountUtils.
     */
    public static void checkSetPwdIsCurrPhone(String phoneNum, final RegisterListener listener) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", Config.COMMON_SESSION_ID + "=" + AccountUtils.getSessionId());
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("req_enc", "utf-8");
        bodyMap.put("resp_enc", "utf-8");
        bodyMap.put("mobile", phoneNum);
        RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(PCResponse response) {
                if (response != null && !TextUtils.isEmpty(response.getResponse())) {
                    JSONObject jsonObj;
                    try {
                        jsonObj = new JSONObject(response.getResponse());
                        int status = jsonObj.optInt("status");
                        // Only status -1 is treated as a rejection, shown as a toast of the server
                        // text with no listener call; every other status, including a missing one,
                        // reaches onSuccess, so callers must inspect the JSON if they need finer
                        // results.
                        if (status == -1) {
                            ToastUtils.showLong(ChoiceApp.mAppContext, jsonObj.optString("desc"));
                        } else {
                            listener.onSuccess(jsonObj);
                        }

                    } catch (Exception e) {
                        listener.onFailure(e);
                    }
                }
            }

            public void onException(Exception e) {
                listener.onFailure(e);
            }
        };
        HttpManager.getInstance().asyncRequest(
                Urls.VALIDATE_PHONE + "?req_enc=utf-8&resp_enc=utf-8", requestCallBack,
                HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.POST, "", headers, bodyMap);
    }

    /**
     * Checks whether an e-mail address can be used. Success is status 0; anything else reports
     * onFailure(0, desc), so the numeric status is not passed on.
     */
    public static void confirmMailAddr(final String mailAddr, final RegisterListener listener) {
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("req_enc", "utf-8");
        bodyMap.put("resp_enc", "utf-8");
        bodyMap.put("email", mailAddr);
        RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(PCResponse response) {
                if (response != null && !TextUtils.isEmpty(response.getResponse())) {
                    JSONObject jsonObj;
                    try {
                        jsonObj = new JSONObject(response.getResponse());
                        int status = jsonObj.optInt("status");
                        if (status == 0) {
                            listener.onSuccess(jsonObj);
                        } else {
                            listener.onFailure(0, jsonObj.optString("desc"));
                        }

                    } catch (Exception e) {
                        listener.onFailure(e);
                    }
                }
            }

            @Override
            public void onException(Exception e) {
                listener.onFailure(e);
            }
        };
        HttpManager.getInstance().asyncRequest(
                Urls.CONFIRM_MAIL + "?req_enc=utf-8&resp_enc=utf-8",
                requestCallBack, HttpManager.RequestType.FORCE_NETWORK,
                HttpManager.RequestMode.POST, "", null, bodyMap);
    }

    /**
     * 获取验证码
     */
    public static void getCaptcha(final ImageView captcha, final RegisterListener listener) {
        // The reply is read as a raw image stream, not as JSON, and decoded into a bitmap for the
        // given view; a null view skips decoding. On success the listener is never called; it only
        // hears transport exceptions.
        RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(PCResponse response) {
                if (response != null && response.getInputStream() != null) {
                    if (captcha != null) {
                        // The old image is cleared first, so a stream that fails to decode leaves
                        // the view empty instead of showing a stale captcha that the server would
                        // no longer accept.
                        captcha.setImageBitmap(null);
                        captcha.setImageBitmap(BitmapFactory
                                .decodeStream(response.getInputStream()));
                    }
                }
            }

            public void onException(Exception e) {
                listener.onFailure(e);
            }
        };
        HttpManager.getInstance().asyncRequest(
                Urls.GET_CAPTCHA + "?req_enc=utf-8&resp_enc=utf-8",
                requestCallBack, HttpManager.RequestType.FORCE_NETWORK,
                HttpManager.RequestMode.GET, "", null, null);
    }

    /**
     * Asks the server to send a confirmation mail for the logged-in account. It returns at once,
     * with no callback, when nobody is logged in or the account object is null; that guard is also
     * what makes the getSessionId call in the cookie safe.
     */
    public static void sendComfirmMail(final RegisterListener listener) {
        if (!AccountUtils.isLogin() || AccountUtils.getLoginAccount() == null) return;
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", Config.COMMON_SESSION_ID + "=" + AccountUtils.getLoginAccount().getSessionId());
        headers.put("windowname", "false");
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("req_enc", "utf-8");
        bodyMap.put("resp_enc", "utf-8");
        bodyMap.put("returnUrl", "http://www.site.example/");
        RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(PCResponse response) {
                if (response != null && !TextUtils.isEmpty(response.getResponse())) {
                    JSONObject jsonObj;
                    try {
                        jsonObj = new JSONObject(response.getResponse());
                        int status = jsonObj.optInt("status");
                        // Status 0 is success and status 1 maps to onFailure(1, fixed "mail
                        // already registered" text); other values pass the server "desc" with code
                        // 0. These branches accept a null listener.
                        switch (status) {
                            case 0:
                                if (listener != null) {
                                    listener.onSuccess(jsonObj);
                                }
                                break;
                            case 1:
                                if (listener != null) {
                                    listener.onFailure(1, "邮箱已注册");
                                }
                                break;
                            default:
                                if (listener != null) {
                                    listener.onFailure(0, jsonObj.optString("desc"));
                                }
                                break;
                        }
                    } catch (Exception e) {
                        listener.onFailure(e);
                    }
                }
            }

            public void onException(Exception e) {
                listener.onFailure(e);
            }
        };
        HttpManager.getInstance().asyncRequest(
                Urls.SEND_COMFIRM_MAIL + "?req_enc=utf-8&resp_enc=utf-8", requestCallBack,
                HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.POST, "", headers, bodyMap);
    }

    /**
     * Resets a password with an image captcha and a token from an earlier verification step. Both
     * password fields are sent as given, so any check that they match happens on the server. No
     * cookie is attached. A non-zero status is handed to onFailure unchanged, with the server's
     * "desc".
     */
    public static void resertPassword(String captcha, String password, String passwordConfirm, String token, final RegisterListener listener) {
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("captcha", captcha);
        bodyMap.put("password", password);
        bodyMap.put("passwordConfirm", passwordConfirm);
        bodyMap.put("token", token);
        RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(PCResponse response) {
                if (response != null && !TextUtils.isEmpty(response.getResponse())) {
                    try {
                        JSONObject jsonObj = new JSONObject(response.getResponse());
                        int status = jsonObj.optInt("status");
                        if (status == 0) {
                            listener.onSuccess(jsonObj);
                        } else {
                            listener.onFailure(status, jsonObj.optString("desc"));
                        }
                    } catch (Exception e) {
                        listener.onFailure(e);
                    }
                }
            }

            public void onException(Exception e) {
                listener.onFailure(e);
            }
        };
        HttpManager.getInstance().asyncRequest(
                Urls.RESET_PASSWORD + "?req_enc=utf-8&resp_enc=utf-8", requestCallBack,
                HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.POST, "", null, bodyMap);
    }

    /**
     * 查询用户是否已设置密码
     */
    public static void isSetPwd(final RegisterListener listener) {
        // This GET sends only the session cookie and no body. Success requires both status 0 and a
        // true "result". Status 0 with a false or missing result, which optBoolean reads as false,
        // becomes onFailure(0, ""), so a failure code of 0 here means "no password set", not a
        // server error.
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", Config.COMMON_SESSION_ID + "=" + AccountUtils.getSessionId());
        HttpManager.getInstance().asyncRequest(Urls.IS_SET_PASSWORD, new HttpResponseHandler() {
            @Override
            public void onSuccess(PCResponse response) {
                try {
                    // Blank replies are checked with StringUtils, not TextUtils as in the other
                    // helpers, and like them they produce no callback.
                    if (response != null && !StringUtils.isEmpty(response.getResponse())) {
                        String jsonStr = response.getResponse();
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        int status = jsonObject.optInt("status");
                        boolean result = jsonObject.optBoolean("result");
                        if (status == 0 && result) {
                            listener.onSuccess(jsonObject);
                        } else {
                            listener.onFailure(status, "");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure(e);
                }
            }

            @Override
            public void onException(Exception error) {
                listener.onFailure(error);
            }

        }, HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.GET, "", headers, null);
    }

    /**
     * 回调方法定义
     */
    public static abstract class RegisterListener {
        /**
         * Every method has an empty or default body, so subclasses override only the outcomes they
         * care about. The int passed to onFailure(int, String) differs by helper: it may be the
         * raw server status or code, or the fixed values 0 or 1, so its meaning depends on which
         * request produced it.
         */
        public void onSuccess(JSONObject obj) {

        }

        public void onFailure(int i, String json) {

        }

        /**
         * The default for exception failures hands the throwable to the shared ExceptionUtils
         * handler, so parse and transport errors are still handled even when a listener overrides
         * nothing.
         */
        public void onFailure(Throwable e) {
            ExceptionUtils.exceptionHandler(e);
        }
    }
}
