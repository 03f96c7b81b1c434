/*
 * Stand-in for com.imofan.android.develop.sns.MFSnsSSOLogin of the Mofang sign-in SDK (not
 * available). No platform is reached: a sign-in answers on the main thread with a user made for
 * the platform, whose open id is derived from the platform and the device id (so it is the same
 * on every sign-in from this device), with a fresh token.
 */
package com.imofan.android.develop.sns;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.imofan.android.basic.Mofang;

import java.util.UUID;

import cn.com.pc.framwork.utils.operation.MD5Utils;

public class MFSnsSSOLogin {

    /** type: 1 Sina Weibo, 3 QQ, 5 WeChat. */
    public void SSOLogin(final Context context, int type, final MFSnsAuthListener listener) {
        MFSnsShareService.setSSOLogin(this);
        String platform;
        String name;
        if (type == 1) {
            platform = "sina";
            name = "新浪微博";
        } else if (type == 3) {
            platform = "qq";
            name = "QQ";
        } else {
            platform = "weixin";
            name = "微信";
        }
        String openId = MD5Utils.digest2Str(platform + ":" + Mofang.getDevId(context));
        String iconPrefix = "https://sns.example/" + platform + "/" + openId + "/avatar_";
        final MFSnsUser user = new MFSnsUser(openId, UUID.randomUUID().toString().replace("-", ""), name + "用户",
                "来自" + name + "的用户", new String[]{iconPrefix + "50.jpg", iconPrefix + "100.jpg"});
        MFSnsUtil.saveOpenUser(context, type, user);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSucceeded(context, user);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
