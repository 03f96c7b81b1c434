/*
 * Sets up an in-app WebView that offers a JavaScript interface, writes or clears the login session
 * cookie, sends in-app links to their screens and serves page file pickers. The JavaScript
 * interface is given mHandler; messages sent to it run on the main thread and call a page function
 * by name. File picking takes two steps. onShowFileChooser keeps the page's callback and starts a
 * chooser activity, then the host activity must pass its result to onActivityResult, which answers
 * that callback and clears it.
 */
package cn.com.syrerel.choice.widget.webView;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.com.syrerel.choice.common.WebViewJavaScriptSInterface;
import cn.com.syrerel.choice.config.Config;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.utils.URIUtils;

/**
 * 应用内网页的基础WebView：注册JS接口、同步登录Cookie、处理应用内协议和网页选择文件。
 */
public class BaseWebView extends WebView {

    /** 页面中JS调用的接口名 */
    public static final String JS_INTERFACE_NAME = "WebViewJavaScriptSInterface";
    private static final int FILE_CHOOSER_REQUEST = 0x5101;

    /**
     * Built in init with this view's mHandler and registered under JS_INTERFACE_NAME, so page
     * scripts reach it by that name.
     */
    public WebViewJavaScriptSInterface webViewJavaScriptSInterface;
    /**
     * The page's pending file-chooser callback, or null when no chooser is open; at most one is
     * held at a time.
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    /**
     * 分享结果回调到页面：msg.obj 是页面给的回调函数名，msg.arg1 是结果（1成功，0失败）
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A null, non-String or empty function name is ignored. For obj "onShare" and arg1 1
            // the page runs javascript:onShare(1).
            if (msg.obj instanceof String && !((String) msg.obj).isEmpty()) {
                // loadUrl must run on the UI thread; the handler is bound to the main looper, so a
                // message sent from any thread lands here.
                loadUrl("javascript:" + msg.obj + "(" + msg.arg1 + ")");
            }
        }
    };

    public BaseWebView(Context context) {
        super(context);
        init(context);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Runs after the field initializers, so mHandler already exists when the interface object is
     * built around it.
     */
    private void init(Context context) {
        webViewJavaScriptSInterface = new WebViewJavaScriptSInterface(context, mHandler);
        addJavascriptInterface(webViewJavaScriptSInterface, JS_INTERFACE_NAME);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Starting an activity for a result needs an Activity, not just any Context; with
                // none found, false tells the WebView that no chooser was shown.
                Activity activity = getActivity();
                if (activity == null) {
                    return false;
                }
                // A callback still waiting from an earlier chooser is answered with null first, so
                // that request is closed before the new one replaces it.
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;
                // The chooser's result comes back only through the host activity's
                // onActivityResult, which must call this view's onActivityResult.
                activity.startActivityForResult(fileChooserParams.createIntent(), FILE_CHOOSER_REQUEST);
                return true;
            }
        });
    }

    /**
     * 把登录的session写入Cookie，未登录时清掉
     */
    public void syncCookie(Context context, String url) {
        // A null or empty URL leaves the cookie store untouched.
        if (url == null || url.isEmpty()) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // When logged in, the cookie is set to "<COMMON_SESSION_ID>=<session id>; path=/". When
        // logged out, an empty value with Max-Age=0 removes any session cookie left for that URL.
        if (AccountUtils.isLogin()) {
            cookieManager.setCookie(url, Config.COMMON_SESSION_ID + "=" + AccountUtils.getSessionId() + "; path=/");
        } else {
            cookieManager.setCookie(url, Config.COMMON_SESSION_ID + "=; path=/; Max-Age=0");
        }
        // Writes the cookie store to persistent storage straight away instead of waiting for the
        // next automatic sync.
        cookieManager.flush();
    }

    /**
     * 应用内协议（文章、活动、订阅等）打开对应页面，返回true表示已处理
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Only URLs that URIUtils.hasURI accepts are opened as app screens; all others return
        // false and are left to load in the page.
        if (url != null && URIUtils.hasURI(url)) {
            IntentUtils.startActivity(getContext(), URIUtils.getIntent(url, getContext()));
            return true;
        }
        return false;
    }

    /**
     * 由所在Activity的onActivityResult转过来，把选中的文件交给页面
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or results that arrive when no chooser is pending, are
        // ignored.
        if (requestCode == FILE_CHOOSER_REQUEST && mFilePathCallback != null) {
            // parseResult turns the chooser's result code and data into the URI array the page
            // expects, or null when nothing was picked.
            mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            // Cleared so that a repeated result cannot answer the same callback twice.
            mFilePathCallback = null;
        }
    }

    private Activity getActivity() {
        Context context = getContext();
        // Walks the chain of wrapped base contexts, for example a theme wrapper around an
        // activity, and stops at the first Activity. Returns null when the chain ends without one.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
