/*
 * Shows a web page full screen, with toolbar icons for back, forward, refresh and close. onCreate
 * reads the intent extras, binds the views, configures the BaseWebView, then syncs cookies and
 * loads the URL. Back navigation first walks the WebView history. Once the history is used up, a
 * launch flagged by `notifaction` while `Env.appRunning` is false opens MainActivity; any other
 * case just closes. The WebViewClient hides the WebView on a load error and shows it again when a
 * page finishes, and it lets BaseWebView decide first on URL interception.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.module.main.MainActivity;
import cn.com.syrerel.choice.utils.IntentUtils;

public class FullScreenActivity extends Activity {

    private BaseWebView webview;
    private ProgressBar loadProgressBar;
    private TextView mTvTitle;
    private RelativeLayout topLayout;
    private ImageView pageBack, pageBrowser, pagePre, pageNext, pageRefresh;
    private String url;
    private String title;
    private boolean notifaction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_activity);
        // Extras must be read first so that url is set before the cookie sync and load below; with
        // no extras, url and title stay null.
        getBunddleDate();
        initUrl();
        initView();
        // Cookies are synced before loadUrl so the first request already carries them.
        webview.syncCookie(this, url);
        webview.loadUrl(url);
    }

    /**
     *  获取数据
     */
    private void getBunddleDate() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("url");
            title = bundle.getString("title");
            // Defaults to false when the extra is absent, so an ordinary launch takes the plain
            // close path in forwordActivity.
            notifaction =   bundle.getBoolean("notifaction", false);
        }
    }

    private void initUrl() {

    }

    private void initView() {
        webview = (BaseWebView) findViewById(R.id.page_webview);
        pageBack = (ImageView) findViewById(R.id.app_close_img);
        pagePre = (ImageView) findViewById(R.id.app_pre_img);
        pageNext = (ImageView) findViewById(R.id.app_next_img);
        pageRefresh = (ImageView) findViewById(R.id.app_refresh_img);
        // Settings and the client are applied before any click can trigger navigation.
        initWebview(webview);
        pageBack.setOnClickListener(clickListener);
        pagePre.setOnClickListener(clickListener);
        pageNext.setOnClickListener(clickListener);
        pageRefresh.setOnClickListener(clickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (null != webview) {
            // Results are forwarded so BaseWebView can handle requests it started itself.
            webview.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * When the app is not running and this screen came from a launch flagged `notifaction`,
     * MainActivity is started, this screen finishes, and a fade-out animation plays. Otherwise
     * Activity's own onBackPressed runs, not the override, so web history is not checked a second
     * time.
     */
    private void forwordActivity(Context context) {
        if (Env.appRunning == false && notifaction == true) {
            Intent intent = new Intent(this, MainActivity.class);
            IntentUtils.startActivity(FullScreenActivity.this, intent);
            finish();
            overridePendingTransition(0, R.anim.right_fade_out);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onBackPressed() {
        // Hardware back steps through page history before it leaves the screen.
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            forwordActivity(getApplicationContext());
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            
            case R.id.app_pre_img:
                if(webview.canGoBack()){
                	webview.goBack();
                }
                break;
            case R.id.app_next_img:
            	if(webview.canGoForward()){
            		webview.goForward();
            	}
                break;
            case R.id.app_refresh_img:
            	// Re-requests whatever address the WebView now shows, which may differ from the
            	// initial url after navigation.
            	webview.loadUrl(webview.getUrl());
                break;
            case R.id.app_close_img:
            	// Close goes through onBackPressed, so it first steps back in web history rather
            	// than closing at once.
            	onBackPressed();
                break;

            default:
                break;
            }
        }

    };

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebview(WebView articleWebView) {

        WebSettings webSettings = articleWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        articleWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        articleWebView.setWebViewClient(new SampleWebViewClient());
    }

    private class SampleWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Restores visibility after an earlier onReceivedError hid the view.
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

            Log.v("wb",url);
            // BaseWebView gets the first say; only when it returns false does the default
            // WebViewClient behaviour decide.
            return webview.shouldOverrideUrlLoading(view, url)?true:super.shouldOverrideUrlLoading(view, url);

        }
    }
}
