/*
 * Posts a product-list action for the logged-in user to Urls.GROW_GRASS and reports the reply's
 * JSON status through OnGrowGrassCallback. growGrass sends the session id as a cookie and includes
 * the optional list IDs only when they are positive. When there is no logged-in account with a
 * session id, nothing is sent and no callback runs.
 */
package cn.com.syrerel.choice.utils;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.syrerel.choice.config.Config;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.http.HttpResponseHandler;
import cn.com.syrerel.choice.model.Account;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 种草工具
 */
public class SeedingUtil {

    public interface OnGrowGrassCallback {

        public void onSuccess();

        public void onFailure(String msg);

    }

    public static void growGrass(int listID, int productID, int oldListID, int type,
                                 final OnGrowGrassCallback onGrowGrassCallback) {
        Account account = AccountUtils.getLoginAccount();
        if(account != null
                && !TextUtils.isEmpty(account.getSessionId())){
            Map<String, String> headersMap = new HashMap<String, String>();
            headersMap.put("Cookie", Config.COMMON_SESSION_ID + "=" + account.getSessionId());
            Map<String, String> bodyMap = new HashMap<String, String>();
            // IDs of 0 or less are left out of the form. For example, listID 0 sends no listID
            // field, while productID and type are always sent.
            if(listID > 0) {
                bodyMap.put("listID", String.valueOf(listID));
            }
            bodyMap.put("productID", String.valueOf(productID));
            if(oldListID > 0) {
                bodyMap.put("oldListID", String.valueOf(oldListID));
            }
            bodyMap.put("type", String.valueOf(type));

            HttpManager.RequestCallBack requestCallBack = new HttpResponseHandler() {
                @Override
                public void onSuccess(HttpManager.PCResponse response) {
                    try {
                        // A null or empty reply body ends the handler without calling either
                        // callback method.
                        if (response != null && !TextUtils.isEmpty(response.getResponse())) {
                            JSONObject object = new JSONObject(response.getResponse());
                            // getInt and getString throw when their field is missing. That lands
                            // in the catch, which reports the exception message as the failure
                            // text.
                            int status = object.getInt("status");
                            String msg = object.getString("msg");
                            // Any nonzero status is a failure and passes the server's msg through.
                            if (status == 0 && onGrowGrassCallback != null) {
                                onGrowGrassCallback.onSuccess();
                            } else if (onGrowGrassCallback != null) {
                                onGrowGrassCallback.onFailure(msg);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (onGrowGrassCallback != null) {
                            onGrowGrassCallback.onFailure(e.getMessage());
                        }
                    }
                }

                @Override
                public void onException(Exception exception) {
                    // The callback may be null, so every call to it is guarded.
                    if (onGrowGrassCallback != null) {
                        onGrowGrassCallback.onFailure(exception.getMessage());
                    }
                }
            };
            HttpManager.getInstance().asyncRequest(Urls.GROW_GRASS, requestCallBack, HttpManager.RequestType.FORCE_NETWORK,
                    HttpManager.RequestMode.POST, "", headersMap , bodyMap);
        }
    }
}
