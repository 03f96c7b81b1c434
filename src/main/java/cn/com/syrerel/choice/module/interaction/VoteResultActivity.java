/*
 * Shows a vote result page. It reads a URL from the starting Intent, downloads that page's HTML
 * with a forced network GET, and renders it in the web view. The top bar is hidden, the back
 * button returns to the previous screen, and onResume logs a page event that carries the URL.
 */
package cn.com.syrerel.choice.module.interaction;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.ScrollWebView;
import cn.com.syrerel.choice.base.WebViewActivity;
import cn.com.syrerel.choice.http.HttpResponseHandler;
import cn.com.syrerel.choice.utils.TextUtils;

import com.imofan.android.basic.Mofang;

/**
 * 投票结果页面
 */
public class VoteResultActivity extends WebViewActivity implements View.OnClickListener {

    private LinearLayout ll_bar;
    private EditText et_content;
    private Button btn_back;
    private String url;

    @Override
    protected boolean myProtocol(WebView view, String url) {
        return false;
    }

    @Override
    protected void getBundleData(Intent bundle) {
        // If the Intent or its extras are missing, url stays null.
        if (bundle != null) {
            Bundle mBundle = bundle.getExtras();
            if (mBundle != null) {
                url = bundle.getStringExtra("url");
            }
        }

    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_article);

    }

    @Override
    protected void findViewById() {
        mWebView = (ScrollWebView) findViewById(R.id.webView);
        ll_bar = (LinearLayout) findViewById(R.id.ll_bar);
        btn_back = (Button) findViewById(R.id.btn_back);
    }

    @Override
    protected void setListener() {
        btn_back.setOnClickListener(this);
    }

    @Override
    protected void init() {
        // The bar is hidden before the page loads, so only the web content shows.
        ll_bar.setVisibility(View.GONE);
        initWebview(mWebView);
        loadData(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
        }
    }

    private void loadData(final String url) {
        HttpManager.RequestCallBack requestCallBack = new HttpResponseHandler() {

            @Override
            public void onSuccess(HttpManager.PCResponse response) {
                // A null or empty response leaves the web view as it was, and request exceptions
                // are ignored.
                if (mWebView != null && response != null
                        && !TextUtils.isEmpty(response.getResponse())) {
                    // The requested URL is used as the base, so relative links and resources in
                    // the HTML resolve against it.
                    mWebView.loadDataWithBaseURL(url, response.getResponse(),
                            "text/html", "UTF-8", "");
                }
            }

            @Override
            public void onException(Exception e) {

            }
        };
        HttpManager.getInstance().asyncRequest(url, requestCallBack,
                HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.GET, "", null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page event carries the URL, so each vote result page is counted separately.
        Mofang.onExtEvent(mContext, 4088, "page", url, 0, null, "", "");
    }
}
