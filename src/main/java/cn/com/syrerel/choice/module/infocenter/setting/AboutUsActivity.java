/*
 * Shows an about page inside a WebView. init builds a URL carrying the app version, sets the title
 * and configures the WebView, then fetches the page through HttpManager in CACHE_FIRST mode. The
 * HTML that comes back is loaded into the WebView with that same URL as its base.
 * SampleWebViewClient shows or hides the WebView from each load's result, and the back icon closes
 * the screen. When the device has neither a permanent menu key nor a hardware back key, the top
 * banner is removed from the layout.
 */
package cn.com.syrerel.choice.module.infocenter.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseActivity;
import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.http.HttpResponseHandler;
import cn.com.syrerel.choice.utils.TextUtils;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity implements
        View.OnClickListener {
    
    private RelativeLayout rel_top_banner;
    private TextView tv_normal_title;
    private ImageView iv_back;
    private WebView mWebview;
    /**
     * Set by init and used twice: as the address of the HTTP request and as the base URL of the
     * loaded HTML.
     */
    private String url;
    /**
     * Passed with encoding to loadDataWithBaseURL, so the fetched string is rendered as HTML
     * decoded as UTF-8.
     */
    protected final String mimeType = "text/html";
    protected final String encoding = "UTF-8";

    @Override
    protected void getBundleData(Intent bundle) {

    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_about_us);
    }

    @Override
    protected void findViewById() {
        mWebview = (WebView) findViewById(R.id.aboutus_webview);
        tv_normal_title = (TextView) findViewById(R.id.tv_normal_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        rel_top_banner = (RelativeLayout) findViewById(R.id.ll_top);

        if (checkDeviceHasNavigationBar(mContext)) {
            rel_top_banner.setVisibility(View.GONE);
        }

    }

    @Override
    protected void setListener() {

        iv_back.setOnClickListener(this);
    }

    @Override
    protected void init() {

        // The version parameter is the letter v followed by Env.versionName; nothing is fetched
        // here, loadData does that.
        url = "https://www1.portal.example/g20160202/aboutus/index.html?version=v" + Env.versionName;
        tv_normal_title.setText("关于我们");
        // Settings and the client are set up before loadData, so they are already in place
        // whenever the fetched HTML is handed to the WebView.
        initWebview(mWebview);
        loadData(url);
    }

    @SuppressLint("JavascriptInterface")
    private void initWebview(WebView webview) {
        WebSettings webSettings = webview.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webview.setWebViewClient(new SampleWebViewClient());
    }

    private class SampleWebViewClient extends WebViewClient {

        /**
         * Per-load flag: cleared when a page starts, set by onReceivedError, and read in
         * onPageFinished, so that a failed load which still finishes stays hidden.
         */
        private boolean mLoadFailed;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return protocol(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mLoadFailed = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Visibility follows load results: a finished page shows the WebView unless
            // onReceivedError reported a failure and hid it.
            if (!mLoadFailed) {
                mWebview.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Set before hiding, so the onPageFinished that follows for the same load does not
            // make the WebView visible again.
            mLoadFailed = true;
            mWebview.setVisibility(View.GONE);
        }

    }

    /**
     * 不拦截任何链接，交由WebView自行加载
     */
    private boolean protocol(String url) {

        return false;

    }

    private void loadData(final String url) {


        HttpManager.RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpManager.PCResponse responses) {

                if (mWebview != null && responses != null && !TextUtils.isEmpty(responses.getResponse())) {
                    // The request URL is reused as the base URL so relative links and resources in
                    // the HTML resolve against the page's own address; the empty last argument is
                    // the history URL.
                    mWebview.loadDataWithBaseURL(url, responses.getResponse(), mimeType, encoding, "");
                }
            }

            @Override
            public void onException(Exception exception) {
                // Only a toast is shown; the WebView is left as it was.
                Toast.makeText(AboutUsActivity.this, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
        };
        HttpManager.getInstance().asyncRequest(url, requestCallBack, HttpManager.RequestType.CACHE_FIRST, HttpManager.RequestMode.GET, "", null, null);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            default:
                break;
        }

    }

    /**
     * Works from hardware keys only. Example: no permanent menu key and no back key gives true; a
     * device with either key gives false.
     */
    public static boolean checkDeviceHasNavigationBar(Context activity) {

        //通过判断设备是否有返回键、菜单键(不是虚拟键,是手机屏幕外的按键)来确定是否有navigation bar
        boolean hasMenuKey = ViewConfiguration.get(activity)
                .hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap
                .deviceHasKey(KeyEvent.KEYCODE_BACK);
        if (!hasMenuKey && !hasBackKey) {
            // 这个设备有一个导航栏
            return true;
        }
        return false;
    }

}
