/*
 * Uploads an avatar image file for the logged-in user and reports the server's result through an
 * abstract listener. uploadUserAvatar does nothing when no account is logged in. Otherwise it
 * validates the file and session id, sends the file asynchronously through HttpManager with the
 * session as a cookie, and parses retCode from the JSON reply in the callback. The static flag is
 * shared by all calls: it is set when the file exceeds 200 KB, and cleared on early rejection, on
 * a transport failure and after a parsed reply.
 */
package cn.com.syrerel.choice.module.infocenter;

import android.content.Context;
import android.widget.Toast;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.utils.app.FileUtils;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.syrerel.choice.config.Config;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.utils.AccountUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoUtil {

    static boolean flag = false;

    public static void uploadUserAvatar(final Context context, final File file, final UploadAvatarListener uploadListener) {

        boolean loginFlag = AccountUtils.isLogin();

        // When not logged in, neither listener method is called, so the caller gets no result at
        // all.
        if (loginFlag) {

            String sid = AccountUtils.getLoginAccount().getSessionId();
            // A null, missing or non-regular file, or an absent or empty session id, is reported
            // locally as 404 without any request.
            if (file == null || !file.isFile() || sid == null || "".equals(sid)) {
                flag = false;
                uploadListener.onFailure(404);
                return;
            }
            ToastUtils.show(context, "上传头像中...", Toast.LENGTH_SHORT);
            // Integer division gives whole kilobytes. For example, 204,900 bytes gives 200, which
            // is not over the limit, while 205,824 bytes gives 201 and sets the flag.
            final long fileSize = file.length() / 1024;
            if (fileSize > 200) {
                flag = true;
            }
            Map<String, String> headerParams = new HashMap<String, String>();
            headerParams.put("Cookie", Config.COMMON_SESSION_ID + "=" + sid);
            Map<String, String> textParams = new HashMap<String, String>();

            HttpManager.RequestCallBack imageCallback = new HttpManager.RequestCallBack() {

                @Override
                public void onReceiveFailure(Exception e) {
                    flag = false;
                    uploadListener.onFailure(-1);
                }

                @Override
                public void onReceiveResponse(HttpManager.PCResponse response) {
                    JSONObject jsonObj;
                    try {
                        jsonObj = new JSONObject(response.getResponse());
                        int code = jsonObj.optInt("retCode");
                        // optInt returns 0 for a missing key, so a reply without retCode counts as
                        // success and the local file is deleted.
                        if (code == 0){
                            FileUtils.delete(file);
                        }
                        // onSuccess gets every parsed code, not only 0, so the listener must check
                        // the code itself.
                        uploadListener.onSuccess(code);
                        flag = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        uploadListener.onFailure(-1);
                    }
                }
            };

            HttpManager.getInstance().asyncRequestWithFile("image", file.getName(), Urls.ACCOUNT_UPLOAD_HEAR_URL,
                    imageCallback, HttpManager.RequestMediaType.FILE, file, "", headerParams, null);
        }
    }

    /**
     * onFailure gets 404 for a local rejection and -1 for a network or JSON error. onSuccess gets
     * the server's retCode.
     */
    public static abstract class UploadAvatarListener {

        public abstract void onFailure(int errorCode);

        public abstract void onSuccess(int code);
    }
}
