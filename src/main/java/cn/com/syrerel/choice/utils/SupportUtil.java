/*
 * Sends vote-style requests and state queries for an item or comment to the server, and reports
 * each outcome through abstract callback classes. Each public method builds a map of string form
 * fields, wraps an anonymous HttpResponseHandler that parses the JSON reply, and passes both to
 * HttpManager.asyncRequest with FORCE_NETWORK. For support and supportState, a status of 0 means
 * success, and a non-empty "msg" becomes the failure text. commentSupport decides by the sign of
 * its status. Every callback call is guarded, so a null result object is allowed.
 */
package cn.com.syrerel.choice.utils;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.http.HttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SupportUtil {

    /**
     * Sends id, type, sp and the device id by POST, with the ints turned into strings (type 3
     * becomes "3"). A status of 0 calls the no-argument onSuccess.
     */
    public static void support(String id, int type, int sp, final OnSupportResult result) {
        Map<String,String> bodyMap = new HashMap<>();
        bodyMap.put("ID", id);
        bodyMap.put("type", type + "");
        bodyMap.put("sp", sp + "");
        bodyMap.put("deviceID", Env.DEVIEC_ID);
        HttpManager.RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpManager.PCResponse response){
                try {
                    if (response!=null&&!TextUtils.isEmpty(response.getResponse())){
                        JSONObject object = new JSONObject(response.getResponse());
                        // org.json's optInt returns 0 for a missing key, so a JSON body that has
                        // no "status" field is also treated as success.
                        if (object != null && object.optInt("status") == 0) {
                            if (result != null) {
                                result.onSuccess();
                            }
                            // The return keeps a handled reply from falling through to the generic
                            // onFailure("") below.
                            return;
                        } else if (object != null && object.has("msg") && object.optString("msg") != null
                                && !object.optString("msg").equals("") ) {
                            if (result != null) {
                                result.onFailure(object.optString("msg"));
                            }
                            return;
                        }
                    }
                    // Reached for an empty body or a non-zero status without a msg. The failure is
                    // reported with an empty message.
                    if (result != null) {
                        result.onFailure("");
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON lands here and goes to onFailure(Exception),
                    // whose default hands it to ExceptionUtils.
                    e.printStackTrace();
                    if (result != null) {
                        result.onFailure(e);
                    }
                }
            }
            @Override
            public void onException(Exception e){
                if (result != null) {
                    result.onFailure(e);
                }
            }
        };
        HttpManager.getInstance().asyncRequest(Urls.SUPPORT, requestCallBack, HttpManager.RequestType.FORCE_NETWORK,
                HttpManager.RequestMode.POST, "", null, bodyMap);
    }

    /**
     * 获取支持態信息
     */
    public static void supportState(String id, int type, final OnSupportResult result) {
        // Same fields as support but without sp, and sent by GET to a different URL.
        Map<String,String> bodyMap = new HashMap<>();
        bodyMap.put("ID", id);
        bodyMap.put("type", type + "");
        bodyMap.put("deviceID", Env.DEVIEC_ID);
        HttpManager.RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpManager.PCResponse response){
                try {
                    if (response!=null&&!TextUtils.isEmpty(response.getResponse())){
                        JSONObject object = new JSONObject(response.getResponse());
                        if (object != null && object.optInt("status") == 0) {
                            // Picks the callback overload. If either count is present, the
                            // three-argument form is used, with a missing count as "" and a
                            // missing state as 0. For example,
                            // {"status":0,"supportCount":5,"state":1} gives onSuccess(1, "5", "").
                            // If there are no counts, only "state" leads to onSuccess(state).
                            if (object.has("supportCount") || object.has("opposeCount")) {
                                String supportCount = "";
                                String opposeCount = "";
                                int state = 0;
                                if (object.has("supportCount")) {
                                    supportCount = object.optString("supportCount");
                                }
                                if (object.has("opposeCount")) {
                                    opposeCount = object.optString("opposeCount");
                                }
                                if (object.has("state")) {
                                    state = object.optInt("state");
                                }
                                if (result != null) {
                                    result.onSuccess(state, supportCount, opposeCount);
                                }
                            } else if (object.has("state")) {
                                if (result != null) {
                                    result.onSuccess(object.optInt("state"));
                                }
                            }
                            // This return is also reached when status is 0 but there are no counts
                            // and no state, and in that case no callback fires at all.
                            return;
                        } else if (object != null && object.has("msg") && object.optString("msg") != null
                                && !object.optString("msg").equals("") ) {
                            if (result != null) {
                                result.onFailure(object.optString("msg"));
                            }
                            return;
                        }
                    }
                    if (result != null) {
                        result.onFailure("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (result != null) {
                        result.onFailure(e);
                    }
                }
            }
            @Override
            public void onException(Exception e){
                if (result != null) {
                    result.onFailure(e);
                }
            }
        };
        HttpManager.getInstance().asyncRequest(Urls.SUPPORTSTATE, requestCallBack, HttpManager.RequestType.FORCE_NETWORK,
                HttpManager.RequestMode.GET, "", null, bodyMap);
    }

    /**
     * Callers override only the onSuccess overload that matches the request they made, because all
     * three do nothing by default. onFailure(String) must be implemented.
     */
    public static abstract class OnSupportResult {

        public void onSuccess() {

        }

        public void onSuccess(int state) {

        }

        public void onSuccess(int state, String supportCount, String opposeCount) {

        }


        /**
         * Overriding this replaces the default ExceptionUtils handling for parse and request
         * errors.
         */
        public void onFailure(Exception e) {
            ExceptionUtils.exceptionHandler(e);
        }

        /**
         * Receives the server's "msg" text, or "" when the reply gave none.
         */
        public abstract void onFailure(String msg);

    }

    /**
     * Posts the comment id and sp exactly as passed, with no device id.
     */
    public static void commentSupport(String cid,String sp, final OnCommentSupportResult result) {
        Map<String,String> bodyMap = new HashMap<>();
        bodyMap.put("cid", cid);
        bodyMap.put("sp", sp);
        HttpManager.RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpManager.PCResponse response){
                // The catch below wraps the whole body. Parse errors and exceptions thrown from
                // the result callbacks are reported through onFailure(Exception).
                try {
                    if (response!=null&&!TextUtils.isEmpty(response.getResponse())){
                        JSONObject object = new JSONObject(response.getResponse());
                        // A reply without "status", or an empty body, reports nothing to either
                        // callback.
                        if (object.has("status")) {
                            int status = object.optInt("status");
                            // Any negative status calls onFailure with that status and a fixed
                            // message, and the server text is ignored. Zero or a positive value
                            // counts as success: -1 fails, while 0 and 2 both succeed.
                            if (status<0){
                                if (result != null) {
                                    result.onFailure(status,"您已对该评论点赞，不可重复点赞");
                                }
                            }else {
                                if (result != null) {
                                    result.onSuccess();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (result != null) {
                        result.onFailure(e);
                    }
                }
            }
            @Override
            public void onException(Exception e){
                if (result != null) {
                    result.onFailure(e);
                }
            }
        };
        HttpManager.getInstance().asyncRequest(Urls.COOMENTSUPPORT, requestCallBack, HttpManager.RequestType.FORCE_NETWORK,
                HttpManager.RequestMode.POST, "", null, bodyMap);
    }

    /**
     * Only onFailure(int, String) must be implemented. onSuccess does nothing by default, and
     * onFailure(Exception) falls back to ExceptionUtils.
     */
    public static abstract class OnCommentSupportResult {

        public void onSuccess() {

        }
        public void onFailure(Exception e) {
            ExceptionUtils.exceptionHandler(e);
        }

        public abstract void onFailure(int status,String msg);

    }
}
