/*
 * Sends collect and collected-check requests for the logged-in account and reports each outcome
 * through an OnCollectResult. Both methods attach the session id as a cookie and parse a JSON
 * reply whose "status" and "msg" fields choose the callback. Neither method calls back when no
 * account with a session id is logged in.
 */
package cn.com.syrerel.choice.utils;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.module.http.HttpManager.PCResponse;
import cn.com.pc.framwork.module.http.HttpManager.RequestCallBack;
import cn.com.pc.framwork.module.http.HttpManager.RequestMode;
import cn.com.pc.framwork.module.http.HttpManager.RequestType;
import cn.com.syrerel.choice.config.Config;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.http.HttpResponseHandler;
import cn.com.syrerel.choice.model.Account;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectUtil {

    /**
     * Status 0 or 1 goes to onSuccess(status, msg), any other status to onFailure with that
     * status, and a missing body or status field to onFailure(-1, ...).
     */
    public static void collect(String ID, int type, int sp, final OnCollectResult result) {
        Account account = AccountUtils.getLoginAccount();
        // Without a logged-in account holding a session id the call returns silently and result is
        // never invoked.
        if (account == null || TextUtils.isEmpty(account.getSessionId())) {
            return;
        }
        Map<String, String> headersMap = new HashMap<String, String>();
        // The session id is sent as a cookie named by Config.COMMON_SESSION_ID so the request runs
        // under the logged-in account.
        headersMap.put("Cookie", Config.COMMON_SESSION_ID + "=" + account.getSessionId());
        Map<String, String> bodyMap = new HashMap<String, String>();
        bodyMap.put("ID", ID);
        // type and sp are sent as decimal text, e.g. 3 becomes "3".
        bodyMap.put("type", "" + type);
        bodyMap.put("sp", sp + "");

        RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(PCResponse response) {
                try {
                    if (response != null && !TextUtils.isEmpty(response.getResponse())) {
                        String msg = "";
                        JSONObject object = new JSONObject(response.getResponse());
                        // msg stays an empty string when absent and is passed to both success and
                        // failure callbacks.
                        if (object.has("msg")) {
                            msg = object.optString("msg");
                        }
                        // Each branch returns, so the empty-data failure below is reached only
                        // without a body or a status field; e.g. {"status":2,"msg":"x"} gives
                        // onFailure(2, "x").
                        if (object != null && object.has("status") && object.optInt("status") == 0) {
                            result.onSuccess(0, msg);
                            return;
                        } else if (object != null && object.has("status") && object.optInt("status") == 1) {
                            result.onSuccess(1, msg);
                            return;
                        } else if (object != null && object.has("status")) {
                            result.onFailure(object.optInt("status"), msg);
                            return;
                        }
                    }
                    if (result != null) {
                        result.onFailure(-1, "空数据");
                    }
                } catch (JSONException e) {
                    // Body text that is not a JSON object reports onFailure(-1) with a parse-error
                    // message.
                    e.printStackTrace();
                    if (result != null) {
                        result.onFailure(-1, "解析异常");
                    }
                }
            }

            @Override
            public void onException(Exception e) {
                // Failures reported through onException map to onFailure(-1) with a network-error
                // message.
                if (result != null) {
                    result.onFailure(-1, "网络异常，请检查网络设置");
                }
            }
        };

        HttpManager.getInstance().asyncRequest(Urls.COLLECT
                , requestCallBack
                , RequestType.FORCE_NETWORK
                , RequestMode.POST
                , ""
                , headersMap
                , bodyMap);
    }

    /**
     * Only status 0 counts as success: with a hasCollected field the four-argument onSuccess gets
     * hasCollected, collectCount and commentCount, otherwise onSuccess(0, msg). Any other status,
     * including 1, ends in onFailure(-1, ...).
     */
    public static void isCollected(String ID, int type, final OnCollectResult result) {
        Account account = AccountUtils.getLoginAccount();
        if (account == null || TextUtils.isEmpty(account.getSessionId())) {
            return;
        }
        Map<String, String> headersMap = new HashMap<String, String>();
        headersMap.put("Cookie", Config.COMMON_SESSION_ID + "=" + account.getSessionId());
        Map<String, String> bodyMap = new HashMap<String, String>();
        bodyMap.put("ID", ID);
        bodyMap.put("type", "" + type);

        RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(PCResponse response) {
                try {
                    if (response != null && !TextUtils.isEmpty(response.getResponse())) {
                        String msg = "";
                        JSONObject object = new JSONObject(response.getResponse());
                        if (object.has("msg")) {
                            msg = object.optString("msg");
                        }
                        if (object != null && object.has("status") && object.optInt("status") == 0) {
                            if (object.has("hasCollected")) {
                                // optInt gives 0 for any of the three counts that is missing or
                                // not numeric.
                                result.onSuccess(0, object.optInt("hasCollected"), object.optInt("collectCount"), object.optInt("commentCount"));
                            } else {
                                result.onSuccess(0, msg);
                            }

                            return;
                        }
                    }
                    if (result != null) {
                        result.onFailure(-1, "空数据");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (result != null) {
                        result.onFailure(-1, "解析异常");
                    }
                }
            }

            @Override
            public void onException(Exception e) {
                if (result != null) {
                    result.onFailure(-1, "网络异常，请检查网络设置");
                }
            }
        };

        HttpManager.getInstance().asyncRequest(Urls.ISCOLLECTED
                , requestCallBack
                , RequestType.FORCE_NETWORK
                , RequestMode.GET
                , ""
                , headersMap
                , bodyMap);
    }

    /**
     * Both onSuccess overloads are empty, so a subclass overrides only those its call can produce;
     * onFailure must always be implemented.
     */
    public static abstract class OnCollectResult {
        public void onSuccess(int status, String msg) {
        }

        public abstract void onFailure(int status, String msg);

        public void onSuccess(int status, int hasCollected,int collectCount,int commentCount) {
        }
    }
}
