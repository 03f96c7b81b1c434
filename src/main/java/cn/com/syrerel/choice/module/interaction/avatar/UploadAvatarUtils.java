/*
 * Uploads an image file for the logged-in account as a file request carrying the session cookie,
 * and reports the server's retCode to the listener. When no account is logged in, the method
 * returns without calling the listener. The static flag is raised for files over 200KB and cleared
 * on every reported outcome; it is shared by all calls.
 */
package cn.com.syrerel.choice.module.interaction.avatar;

import android.content.Context;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.utils.app.FileUtils;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.syrerel.choice.config.Config;
import cn.com.syrerel.choice.utils.AccountUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadAvatarUtils {
    //文件大于200KB时置为true，上传结束后重置
    static boolean flag = false;

    /**
     * 上传用户头像，也可以用于上传图片
     */
    public static void uploadUserAvatar(Context context, final File avatarFile, final UploadAvatarListener uploadListener) {
        boolean isLogin = AccountUtils.isLogin();
        if (isLogin){
            String sessionId = AccountUtils.getLoginAccount().getSessionId();
            // The file must be an existing regular file and the session id non-empty; otherwise
            // the listener gets onFailure(404).
            if (avatarFile != null && avatarFile.isFile() && sessionId != null && !"".equals(sessionId)) {
                ToastUtils.show(context, "\u4e0a\u4f20\u5934\u50cf\u4e2d...", 0);
                // Integer division sets the threshold: a 205,000-byte file gives 205000 / 1024 =
                // 200, which is not > 200, so it is not flagged; only sizes of 201 * 1024 bytes or
                // more set the flag.
                if (avatarFile.length() / 1024 > 200) {
                    flag = true;
                }
                HttpManager.RequestCallBack callBack = new HttpManager.RequestCallBack() {
                    @Override
                    public void onReceiveFailure(Exception error) {
                        // A transport failure is reported as code -1.
                        flag = false;
                        uploadListener.onFailure(-1);
                    }

                    @Override
                    public void onReceiveResponse(HttpManager.PCResponse pcResponse) {
                        try {
                            // optInt gives 0 when retCode is absent, and the local file is deleted
                            // only when the code is 0. onSuccess receives any parsed code,
                            // including errors, so the listener must check it.
                            JSONObject data = new JSONObject(pcResponse.getResponse());
                            int retCode = data.optInt("retCode");
                            if (retCode == 0) {
                                FileUtils.delete(avatarFile);
                            }
                            uploadListener.onSuccess(retCode);
                            flag = false;

                        } catch (JSONException e) {
                            // A response body that is not valid JSON is reported as code -1, the
                            // same as a network failure.
                            e.printStackTrace();
                            flag = false;
                            uploadListener.onFailure(-1);
                        }
                    }
                };
                Map<String, String> headers = new HashMap<>();
                // The session is sent as a cookie whose name comes from Config.
                headers.put("Cookie", Config.COMMON_SESSION_ID + "=" + sessionId);
                // The file is sent under the form field "image" with its own file name; the
                // response arrives asynchronously through callBack.
                HttpManager.getInstance().asyncRequestWithFile("image", avatarFile.getName(), Config.ACCOUNT_UPLOAD_HEAR_URL, callBack, HttpManager.RequestMediaType.FILE, avatarFile, "", headers, null);
            } else {
                flag = false;
                uploadListener.onFailure(404);
            }
        }
    }

    /**
     * Both callbacks are abstract, so every listener must handle success codes and failure codes
     * (-1 or 404).
     */
    public static abstract class UploadAvatarListener {
        public abstract void onSuccess(int code);

        public abstract void onFailure(int code);
    }
}
