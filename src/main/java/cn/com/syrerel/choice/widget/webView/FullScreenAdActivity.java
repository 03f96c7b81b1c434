/*
 * Shows an H5 campaign page by fetching its HTML through HttpManager and rendering it with
 * loadDataWithBaseURL, instead of letting the WebView load the URL itself. Before loading, the URL
 * gets terminal, version and device parameters, plus the user id and session id when the user is
 * logged in. The fetched HTML is kept as shareContent, and ShareUtil parses a ShareEntity from it.
 * That entity controls the share icon and is reused by the share button and by share links the
 * page triggers. A failed or empty response shows an error image, and tapping it refetches. When
 * `type` is 3, page analytics run and the share button uses a listener that records tracking
 * events and uploads a share task.
 */
package cn.com.syrerel.choice.widget.webView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.common.ProgressDialog;
import cn.com.syrerel.choice.config.Count;
import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.http.HttpResponseHandler;
import cn.com.syrerel.choice.model.Account;
import cn.com.syrerel.choice.model.ShareEntity;
import cn.com.syrerel.choice.module.infocenter.score.UploadTaskUtils;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.CountUtils;
import cn.com.syrerel.choice.utils.ShareUtil;
import cn.com.syrerel.choice.utils.StringUtils;
import cn.com.syrerel.choice.utils.TextUtils;
import cn.com.syrerel.choice.utils.URIUtils;

import com.imofan.android.basic.Mofang;
import com.imofan.android.develop.sns.MFSnsShareListener;

public class FullScreenAdActivity extends Activity {

    private BaseWebView webview;
    private ImageView img_share;
    private FrameLayout rl_web_container;
    private RelativeLayout ll_bottom;

    private ProgressBar loadProgressBar;
    private TextView mTvTitle;
    private RelativeLayout topLayout;
    private Button btn_back;
    private String url;
    private String title;
    private int type;
    private final String mimeType = "text/html";
    private final String encoding = "UTF-8";
    private String shareContent;// 分享内容
    private ShareEntity shareEntity = null;
    private ProgressDialog progressDialog;
    private FrameLayout app_empty_exception_fl;
    private ImageView app_empty_exception;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_ad_activity);
        // Order matters: getBunddleDate builds the final url, and initView creates the progress
        // dialog and container views that loadData uses right away.
        getBunddleDate();
        initUrl();
        initView();
        webview.syncCookie(this, url);
        loadData(url);
    }

    /**
     * 网络请求
     *
     * @param url
     */
    private void loadData(final String url) {
        // Both callbacks dismiss the dialog, on success and on failure.
        progressDialog.show();

        // The page container stays hidden until a response decides between content and the error
        // view.
        rl_web_container.setVisibility(View.GONE);
        HttpResponseHandler httpResponseHandler = new HttpResponseHandler() {

            @Override
            public void onSuccess(HttpManager.PCResponse response) {
                // The bottom bar is shown whether or not the body is empty.
                ll_bottom.setVisibility(View.VISIBLE);
                if (response != null && !TextUtils.isEmpty(response.getResponse())) {
                    // The raw HTML is kept so the share button can parse the ShareEntity again
                    // later.
                    shareContent = response.getResponse();
                    showException(false);
                    rl_web_container.setVisibility(View.VISIBLE);
                    // The share icon appears only when a ShareEntity could be parsed from the
                    // page.
                    shareEntity = ShareUtil.getShareEntity(response.getResponse(),
                            1);
                    if (null != shareEntity) {
                        img_share.setVisibility(View.VISIBLE);
                    } else {
                        img_share.setVisibility(View.GONE);
                    }

                    // The request url is the base URL, so relative links and resources in the
                    // fetched HTML resolve against it.
                    webview.loadDataWithBaseURL(url, response.getResponse(), mimeType, encoding, "");

                } else {
                    showException(true);
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }


            }

            /**
             * 异常方法
             * @param exception
             */
            @Override
            public void onException(Exception exception) {
                if (this != null) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Failure also reveals the bottom bar, matching the success path.
                    showException(true);
                    ll_bottom.setVisibility(View.VISIBLE);
                }

            }
        };
        // A GET that always goes to the network; the result comes back asynchronously in the
        // handler above.
        HttpManager.getInstance().asyncRequest(url, httpResponseHandler, HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.GET, "", null, null);
    }

    /**
     * 初始化空页面
     */
    private void initEmptyView() {
        app_empty_exception_fl = (FrameLayout) findViewById(R.id.app_empty_exception_fl);
        app_empty_exception = (ImageView) findViewById(R.id.iv_network_error);

        app_empty_exception.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The error view is hidden immediately, and loadData then hides the container
                // again until the new response arrives.
                showException(false);
                //重新加载数据
                loadData(url);
            }
        });
    }

    /**
     * 网络异常要做的处理
     */
    private void showException(boolean isException) {
        // The error view and the page container are kept mutually exclusive.
        if (isException) {
            app_empty_exception_fl.setVisibility(View.VISIBLE);
            rl_web_container.setVisibility(View.GONE);
        } else {
            app_empty_exception_fl.setVisibility(View.GONE);
            rl_web_container.setVisibility(View.VISIBLE);
        }
    }

    /**
     *  获取传递数据
     */
    private void getBunddleDate() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("url");

            // The separator depends on an existing query. For example, "page" becomes
            // "page?terminal=…" while "page?a=1" becomes "page?a=1&terminal=…". The version goes
            // through StringUtils.getNoPointStr first.
            if (url.contains("?")) {
                url = url + "&terminal=" + Env.TERMINAL + "&appVersion="
                        + StringUtils.getNoPointStr(Env.versionName)+ "&deviceID="+Env.DEVIEC_ID;
            } else {
                url = url + "?terminal=" + Env.TERMINAL + "&appVersion="
                        + StringUtils.getNoPointStr(Env.versionName)+ "&deviceID="+Env.DEVIEC_ID;
            }
            // Appending with "&" is correct here because the block above always added a "?" query.
            if (AccountUtils.isLogin()) {
                Account account = AccountUtils.getLoginAccount();
                url = url + "&uid=" + account.getUserId() + "&commonId="
                        + account.getSessionId();
            }
            // getInt returns 0 when absent; only 3 turns on the analytics in onResume and the
            // tracked share listener.
            type = bundle.getInt("type");
            title = bundle.getString("title");
        }
    }

    private void initUrl() {

    }

    /**
     * 初始化View
     */
    private void initView() {
        rl_web_container = (FrameLayout) findViewById(R.id.page_center_layout);

        ll_bottom = (RelativeLayout) findViewById(R.id.page_bottom_layout);
        img_share = (ImageView) findViewById(R.id.img_share);

        // Both stay hidden until the first response arrives.
        ll_bottom.setVisibility(View.GONE);
        rl_web_container.setVisibility(View.GONE);
        // This must run before loadData, because showException uses the views it binds.
        initEmptyView();

        progressDialog = new ProgressDialog(this);
        webview = (BaseWebView) findViewById(R.id.page_webview);
        btn_back = (Button) findViewById(R.id.btn_back);

        initWebview(webview);
        btn_back.setOnClickListener(clickListener);
        img_share.setOnClickListener(clickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (null != webview) {
            webview.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //返回
                case R.id.btn_back:
                    onBackPressed();
                    break;
                case R.id.img_share:
                    Mofang.onEvent(FullScreenAdActivity.this, "share_type", "活动详情页（H5）");
                    // The ShareEntity is parsed again from shareContent on each tap. Its URL falls
                    // back to the page url when it is empty or does not start with "http". For
                    // example, a relative "/act/1" is replaced.
                    shareEntity = ShareUtil.getShareEntity(shareContent,
                            1);
                    if (shareEntity != null) {
                        if (StringUtils.isEmpty(shareEntity.getUrl())) {
                            shareEntity.setUrl(url);
                        } else {
                            if (!shareEntity.getUrl().startsWith("http")) {
                                shareEntity.setUrl(url);
                            }
                        }
                    }

                    // Type 3 shares with a listener that records events per platform; other types
                    // use the plain share call.
                    if (type == 3) {
                        ShareUtil.share(FullScreenAdActivity.this, shareEntity, new MFSnsShareListener(){
                            // Failures record nothing and upload no share task.
                            @Override
                            public void onFailed(Context context, String errorCode) {
                            }

                            @Override
                            public void onTencentQQSucceeded(Context context, Object json) {
                                // Each success callback calls super, records its Mofang events,
                                // then calls UploadTaskUtils.uploadShareTask.
                                super.onTencentQQSucceeded(context, json);
                                Mofang.onEvent(context, "share", "qq好友");
                                Mofang.onExtEvent(context, 5216, "event", "", 0, null, "", "");
                                Mofang.onExtEvent(context, 4105, "event", "", 0, null, "", "");
                                Mofang.onExtEvent(FullScreenAdActivity.this, 5212, "event", "", 0, null, "", "");
                                UploadTaskUtils.uploadShareTask(FullScreenAdActivity.this);
                            }

                            @Override
                            public void onSinaSucceeded(Context context) {
                                super.onSinaSucceeded(context);
                                Mofang.onEvent(context, "share", "新浪微博");
                                Mofang.onExtEvent(context, 4105, "event", "", 0, null, "", "");
                                Mofang.onExtEvent(context, 5217, "event", "", 0, null, "", "");
                                Mofang.onExtEvent(FullScreenAdActivity.this, 5212, "event", "", 0, null, "", "");
                                UploadTaskUtils.uploadShareTask(FullScreenAdActivity.this);
                            }

                            @Override
                            public void onTencentFailed(Context context, Object error) {
                            }

                            @Override
                            public void onTencentQzoneSucceeded(Context context) {
                                super.onTencentQzoneSucceeded(context);
                                Mofang.onEvent(context, "share", "qq好友");
                                Mofang.onExtEvent(context, 5216, "event", "", 0, null, "", "");
                                Mofang.onExtEvent(context, 4105, "event", "", 0, null, "", "");
                                Mofang.onExtEvent(FullScreenAdActivity.this, 5212, "event", "", 0, null, "", "");
                                UploadTaskUtils.uploadShareTask(FullScreenAdActivity.this);
                            }

                            @Override
                            public void onWeiXinFriendsSucceeded(Context context) {
                                super.onWeiXinFriendsSucceeded(context);
                                Mofang.onExtEvent(context, 4105, "event", "", 0, null, "", "");
                                Mofang.onExtEvent(context, 5218, "event", "", 0, null, "", "");
                                Mofang.onExtEvent(FullScreenAdActivity.this, 5212, "event", "", 0, null, "", "");
                                UploadTaskUtils.uploadShareTask(FullScreenAdActivity.this);
                            }

                            @Override
                            public void onWeiXinSucceeded(Context context) {
                                super.onWeiXinSucceeded(context);
                                Mofang.onExtEvent(context, 4105, "event", "", 0, null, "", "");
                                Mofang.onExtEvent(context, 5215, "event", "", 0, null, "", "");
                                Mofang.onExtEvent(FullScreenAdActivity.this, 5212, "event", "", 0, null, "", "");
                                UploadTaskUtils.uploadShareTask(FullScreenAdActivity.this);
                            }
                        });
                    }
                    else {
                        ShareUtil.share(FullScreenAdActivity.this, shareEntity);
                    }
                    break;
                default:
                    break;
            }
        }

    };

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebview(BaseWebView articleWebView) {

        WebSettings webSettings = articleWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDatabaseEnabled(true);
        // The WebView database lives in the app-private "database" directory.
        String dir = this.getApplicationContext()
                .getDir("database", Context.MODE_PRIVATE).getPath();
        // 设置数据库路径
        webSettings.setDatabasePath(dir);
        // DOM storage lets page scripts keep data through the localStorage and sessionStorage
        // APIs.
        webSettings.setDomStorageEnabled(true);
        // 启用地理定位
        webSettings.setGeolocationEnabled(true);
        // 是否支持缩放
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("UTF-8");

        articleWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        articleWebView.setWebViewClient(new SampleWebViewClient());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just the first display, so returning from a share screen
        // counts again.
        if (type == 3) {
            CountUtils.incCounterAsyn(4977, url,
                    Count.DEVIEC_ID);
            Mofang.onExtEvent(this, 5122, "page", url, 0, null, "", "");
            Mofang.onResume(this, "活动详情页（H5模板）");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mofang.onPause runs for every type, although onResume calls Mofang.onResume only for
        // type 3.
        Mofang.onPause(this);
    }

    private class SampleWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            webview.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            webview.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v("wb", url);

            // Cookies are synced for each intercepted URL before it is handled.
            webview.syncCookie(FullScreenAdActivity.this, url);
            if (url.startsWith("pcladybrowser://share")) {
                // 分享
                if (url.startsWith("pcladybrowser://share/")) {
                    String tmp = url.replace("pcladybrowser://share/", "");
                    int index = tmp.indexOf("?callback=");
                    String type = tmp.substring(0, index);
                    String callback = tmp.substring(index + 10);
                    webview.webViewJavaScriptSInterface.setCallBack(callback);
                    ShareUtil.shareWithoutSurface(
                            FullScreenAdActivity.this,
                            shareEntity,
                            webview.webViewJavaScriptSInterface.getMFSnsShareListener(),
                            webview.webViewJavaScriptSInterface.getSType(Integer
                                    .parseInt(type)));
                }else {
                    String callback = url.replace("pcladybrowser://share?callback=",
                            "");
                    webview.webViewJavaScriptSInterface.setCallBack(callback);
                    ShareUtil.share(FullScreenAdActivity.this,shareEntity,
                            webview.webViewJavaScriptSInterface.getMFSnsShareListener());
                }
                // Returning true stops the WebView from trying to load the custom scheme.
                return true;
            } else {
                // URIUtils.dispatchByUrl sees every non-share URL first.
                if (URIUtils.dispatchByUrl(FullScreenAdActivity.this, webview, url)) {

                }
            }

            // BaseWebView's answer becomes the return value for all non-share URLs.
            return webview.shouldOverrideUrlLoading(view, url);
        }
    }
}
