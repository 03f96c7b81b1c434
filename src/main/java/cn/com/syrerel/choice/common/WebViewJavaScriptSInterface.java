/*
 * Bridges a WebView's JavaScript to the app: annotated methods report app, device and login
 * details and start shares through ShareUtil. Share results and the setToWeb flag are sent back as
 * Messages to the Handler given at construction. In each message arg1 holds FAILED, SUCCEEDED or
 * TOWEB, and obj holds either the callback string or a Boolean. A single share listener is created
 * lazily and reused across shares, and it reads the callBack field only when a result arrives.
 */
package cn.com.syrerel.choice.common;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.com.pc.framwork.utils.network.NetworkUtils;
import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.model.ShareEntity;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.ShareUtil;

import com.imofan.android.basic.Mofang;
import com.imofan.android.develop.sns.MFSnsShare;
import com.imofan.android.develop.sns.MFSnsShareListener;

public class WebViewJavaScriptSInterface {

    /**
     * Message arg1 codes. For FAILED and SUCCEEDED, obj holds the callback string; for TOWEB it
     * holds a Boolean.
     */
    public static final int FAILED = 0;
    public static final int SUCCEEDED = 1;
    public static final int TOWEB = 2;
    private Context context;
    private Handler mHandler;
    /**
     * Overwritten by every share call, so when shares overlap, each result carries the most recent
     * callback string.
     */
    private String callBack;
    private MFSnsShareListener mfSnsShareListener;
    private ShareEntity shareEntity;

    /**
     * Leaves context and handler null: the guarded getters then return false or "", and no
     * messages are sent.
     */
    public WebViewJavaScriptSInterface() {

    }

    public WebViewJavaScriptSInterface(Context context, Handler mHandler) {
        this.context = context;
        this.mHandler = mHandler;
    }

    /**
     * 因为回调需要用到mHandler需要重写MFSnsShareListener
     */
    public MFSnsShareListener getMFSnsShareListener() {
        // Created once and cached, so every share from this bridge uses the same listener
        // instance.
        if (mfSnsShareListener == null) {
            mfSnsShareListener = new MFSnsShareListener() {
                @Override
                public void onFailed(Context context, String type) {
                    // Posts FAILED for any failure type; the type itself is not passed on.
                    if (mHandler != null) {
                        Message msg = new Message();
                        msg.arg1 = FAILED;
                        msg.obj = callBack;
                        mHandler.sendMessage(msg);
                    }

                }

                @Override
                public void onTencentFailed(Context context, Object error) {
                    if (mHandler != null) {
                        Message msg = new Message();
                        msg.arg1 = FAILED;
                        msg.obj = callBack;
                        mHandler.sendMessage(msg);
                    }
                }


                @Override
                public void onTencentQQSucceeded(Context context, Object response) {
                    super.onTencentQQSucceeded(context, response);
                    // Only the QQ success path records a Mofang "share" event here.
                    Mofang.onEvent(context, "share", "qq好友");
                    if (mHandler != null) {
                        Message msg = new Message();
                        msg.arg1 = SUCCEEDED;
                        msg.obj = callBack;
                        mHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onSinaSucceeded(Context context) {
                    super.onSinaSucceeded(context);
                    if (mHandler != null) {
                        Message msg = new Message();
                        msg.arg1 = SUCCEEDED;
                        msg.obj = callBack;
                        mHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onWeiXinSucceeded(Context context) {
                    super.onSinaSucceeded(context);
                    if (mHandler != null) {
                        Message msg = new Message();
                        msg.arg1 = SUCCEEDED;
                        msg.obj = callBack;
                        mHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onWeiXinFriendsSucceeded(Context context) {
                    super.onSinaSucceeded(context);
                    if (mHandler != null) {
                        Message msg = new Message();
                        msg.arg1 = SUCCEEDED;
                        msg.obj = callBack;
                        mHandler.sendMessage(msg);
                    }
                }
            };
        }
        return mfSnsShareListener;
    }

    @JavascriptInterface
    public String appVer() {
        // Returns the numeric version code as a string, e.g. 12 becomes "12".
        return String.valueOf(Env.versionCode);
    }

    @JavascriptInterface
    public boolean login() {
        return  context == null ? false : AccountUtils.isLogin();
    }

    @JavascriptInterface
    public String commonSessionId() {
        // Returns "" when there is no context or no logged-in account; otherwise it returns that
        // account's session id.
        return  context == null ? "" :( AccountUtils.isLogin()?AccountUtils.getLoginAccount().getSessionId():"");
    }

    @JavascriptInterface
    public String mofanAppkey() {
        return context == null ? "" : Mofang.getAppKey(context);
    }

    @JavascriptInterface
    public String platform() {
        return "Android";
    }

    @JavascriptInterface
    public String devId() {
        return context == null ? "" :  Mofang.getDevId(context);
    }

    @JavascriptInterface
    public String systemVer() {
        return (Build.VERSION.RELEASE);
    }

    @JavascriptInterface
    public String appId() {
        return Env.packageName;
    }

    public String getCallBack() {
        return callBack;
    }

    public void setCallBack(String callBack) {
        this.callBack = callBack;
    }

    @JavascriptInterface
    public void share(String title, String content, String wapurl, String icon,String callBack) {
        // Stores the callback first, so the listener's messages carry it. The icon URL fills both
        // the share image URL and the image.
        this.callBack = callBack;
        shareEntity = new ShareEntity();
        shareEntity.setTitle(title);
        shareEntity.setShareMessage(content);
        shareEntity.setUrl(wapurl);
        shareEntity.setShareImgUrl(icon);
        shareEntity.setImage(icon);
        ShareUtil.share(context, shareEntity, getMFSnsShareListener());
    }

    /**
     * @param callBack 该值是为分享后回调时使用
     * @param type     分享类型    1->微信好友 2->朋友圈 3->新浪微博 4->qq好友
     */
    @JavascriptInterface
    public void shareWithoutSurface(String title, String content, String wapurl, String icon,String callBack,int type) {
        this.callBack = callBack;
        shareEntity = new ShareEntity();
        shareEntity.setTitle(title);
        shareEntity.setShareMessage(content);
        shareEntity.setUrl(wapurl);
        shareEntity.setShareImgUrl(icon);
        shareEntity.setImage(icon);
        // Same entity as share(), but the target comes from getSType instead of a chooser.
        ShareUtil.shareWithoutSurface(context, shareEntity, getMFSnsShareListener(),getSType(type));
    }

    /**
     *    分享类型    1->微信好友 2->朋友圈 3->新浪微博 4->qq好友，其他->新浪微博
     */
    public int getSType(int type) {
        // Starts at SHARE_SINA, so unlisted values keep it; e.g. type 2 gives SHARE_WECHAT_FRIEND,
        // and type 7 gives SHARE_SINA.
        int sType = MFSnsShare.SHARE_SINA;
        switch (type) {
            case 1:
                sType = MFSnsShare.SHARE_WECHAT;
                break;

            case 2:
                sType = MFSnsShare.SHARE_WECHAT_FRIEND;
                break;

            case 3:
                sType = MFSnsShare.SHARE_SINA;
                break;

            case 4:
                sType = MFSnsShare.SHARE_TENCENT;
                break;
        }
        return sType;
    }


    @JavascriptInterface
    public boolean networkOK() {
        // Passes the stored context straight through; there is no null check on context here,
        // unlike the getters above.
        return NetworkUtils.isNetworkAvailable(context);
    }

    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(context,toast,Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void setToWeb(boolean toWeb){
        if (mHandler != null){
            Message msg = new Message();
            msg.arg1 = TOWEB;
            // obj holds the boxed Boolean, so the handler must cast it differently from the
            // callback-string messages.
            msg.obj = toWeb;
            mHandler.sendMessage(msg);
        }
    }

}
