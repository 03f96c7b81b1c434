/*
 * Sends a GET or POST through HttpManager's shared instance and, when the reply succeeds, turns
 * the JSON into an object of the requested class for an HttpCallBack. The shorter getT and postT
 * overloads fill in defaults and forward to the full form: an empty tag, CACHE_FIRST, and null
 * header and body maps. The full form wraps the callback in a response handler and starts an
 * asynchronous request. A reply is handed on as data only when it is non-empty, parses as a JSON
 * object and has a status of zero or more. Most other outcomes go to onFailure, either as a
 * message or as the raised exception.
 */
package cn.com.syrerel.choice.http;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.module.http.HttpManager.PCResponse;
import cn.com.pc.framwork.module.http.HttpManager.RequestCallBack;
import cn.com.pc.framwork.module.http.HttpManager.RequestMode;
import cn.com.pc.framwork.module.http.HttpManager.RequestType;
import cn.com.syrerel.choice.utils.ExceptionUtils;
import cn.com.syrerel.choice.utils.StringUtils;
import cn.com.syrerel.choice.utils.TextUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpJsonToData {

    public static <T> void getT(String url, final Class<T> annotationClass, final HttpCallBack callback) {
        getT(url, annotationClass, "", callback);
    }

    /**
     * Keeps the request type the caller passed; only the tag falls back to an empty string.
     */
    public static <T> void getT(String url, final Class<T> annotationClass, RequestType requestType, final HttpCallBack callback) {
        getT(url, annotationClass, requestType, "", callback);
    }

    /**
     * Any overload that takes no request type ends up here or in the header/body form, both of
     * which fix it to CACHE_FIRST.
     */
    public static <T> void getT(String url, final Class<T> annotationClass, String tag, final HttpCallBack callback) {
        getT(url, annotationClass, RequestType.CACHE_FIRST, tag, callback);
    }

    public static <T> void getT(String url, final Class<T> annotationClass, Map<String, String> headersMap, Map<String, String> bodyMap, final HttpCallBack callback) {
        getT(url, annotationClass, RequestType.CACHE_FIRST, "", headersMap, bodyMap, callback);
    }

    public static <T> void getT(String url, final Class<T> annotationClass, RequestType requestType, String tag, final HttpCallBack callback) {
        getT(url, annotationClass, requestType, tag, null, null, callback);
    }

    /**
     * Returns at once; results arrive later through callback. callback is used without a null
     * check on the failure and exception paths, so it must not be null. Only the success delivery
     * checks it.
     */
    public static <T> void getT(String url, final Class<T> annotationClass, RequestType requestType, String tag, Map<String,
            String> headersMap, Map<String, String> bodyMap, final HttpCallBack callback) {
        RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(PCResponse response) {
                // A null reply, or a body that TextUtils.isEmpty rejects, is reported as a server
                // error.
                if (response != null && !TextUtils.isEmpty(response.getResponse())) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getResponse());
                        // optInt gives 0 when status is missing or not numeric, so such a reply
                        // counts as success. A negative status forwards the server's msg instead,
                        // or an empty string when msg is absent.
                        if (jsonObject.optInt("status") >= 0) {
                            // Only the GET path runs replaceSpecialchar over org.json's
                            // re-serialised text before mapping; postT maps that text unchanged.
                            String data = StringUtils.replaceSpecialchar(jsonObject.toString());
                            T t;
                            try {
                                // Gson reports bad mappings with unchecked exceptions. They are
                                // caught here and given the same format-error message as an
                                // org.json parse error.
                                t = JSONHelper.getObject(data, annotationClass);
                            } catch (RuntimeException e) {
                                callback.onFailure("json数据格式错误");
                                return;
                            }
                            // If mapping yields null, neither onSuccess nor onFailure is called,
                            // so the caller hears nothing.
                            if (t != null && callback != null) {
                                callback.onSuccess(t);
                            }
                        } else {
                            callback.onFailure(jsonObject.optString("msg"));
                        }
                    } catch (JSONException e) {
                        // Only org.json parse errors reach this point. A Gson mapping error is
                        // handled where the mapping runs.
                        callback.onFailure("json数据格式错误");
                    }
                } else {
                    callback.onFailure("服务器异常");
                }
            }

            @Override
            public void onException(Exception exception) {
                // Transport errors go to the Throwable overload, whose default hands them to
                // ExceptionUtils; the String overload is not called here.
                callback.onFailure(exception);
            }
        };
        HttpManager.getInstance().asyncRequest(url, requestCallBack, requestType, RequestMode.GET, tag, headersMap, bodyMap);

    }

    public static <T> void postT(String url, final Class<T> annotationClass, final HttpCallBack callback) {
        postT(url, annotationClass, "", callback);
    }

    public static <T> void postT(String url, final Class<T> annotationClass, RequestType requestType, final HttpCallBack callback) {
        postT(url, annotationClass, requestType, "", callback);
    }

    public static <T> void postT(String url, final Class<T> annotationClass, String tag, final HttpCallBack callback) {
        postT(url, annotationClass, RequestType.CACHE_FIRST, tag, callback);
    }

    public static <T> void postT(String url, final Class<T> annotationClass, RequestType requestType, String tag, final HttpCallBack callback) {
        postT(url, annotationClass, requestType, tag, null, null, callback);
    }

    /**
     * Follows the same flow as the full getT, except that it uses RequestMode.POST and skips the
     * replaceSpecialchar step.
     */
    public static <T> void postT(String url, final Class<T> annotationClass, RequestType requestType, String tag, Map<String,
            String> headersMap, Map<String, String> bodyMap, final HttpCallBack callback) {
        RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(PCResponse response) {
                if (response != null && !TextUtils.isEmpty(response.getResponse())) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getResponse());
                        if (jsonObject.optInt("status") >= 0) {
                            T t;
                            try {
                                t = JSONHelper.getObject(jsonObject.toString(), annotationClass);
                            } catch (RuntimeException e) {
                                callback.onFailure("json数据格式错误");
                                return;
                            }
                            if (t != null && callback != null) {
                                callback.onSuccess(t);
                            }
                        } else {
                            callback.onFailure(jsonObject.optString("msg"));
                        }
                    } catch (JSONException e) {
                        callback.onFailure("json数据格式错误");
                    }
                } else {
                    callback.onFailure("服务器异常");
                }
            }

            @Override
            public void onException(Exception exception) {
                callback.onFailure(exception);
            }
        };
        HttpManager.getInstance().asyncRequest(url, requestCallBack, requestType, RequestMode.POST, tag, headersMap, bodyMap);
    }

    /**
     * Every method has an empty or default body, so a subclass overrides only what it needs. getT
     * and postT accept the raw type, so T is never checked against annotationClass. A mismatch
     * shows up as a ClassCastException when the subclass's onSuccess receives the object.
     */
    public static abstract class HttpCallBack<T> {
        public void onSuccess(T t) {
        }

        public void onFailure(String content) {

        }

        /**
         * By default the error is passed to ExceptionUtils; overriding this method replaces that
         * handling.
         */
        public void onFailure(Throwable error) {
            ExceptionUtils.exceptionHandler(error);
        }
    }
}
