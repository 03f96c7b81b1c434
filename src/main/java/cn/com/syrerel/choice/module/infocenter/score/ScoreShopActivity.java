/*
 * Shows a points shop inside a web view, reached in two network steps. getScore asks the score
 * index endpoint (with the login session cookie when there is one) for a ScoreShop record. getData
 * then requests that record's URL directly and, if the body is non-empty, loads it into mWebView.
 * setViewVisible switches between the network-error image, the no-data image and the web view as
 * each step succeeds or fails. The isHome and isError flags, kept up to date by the WebViewClient,
 * decide whether back steps through web history or closes the screen. init relies on mWebView
 * having been assigned in findViewById.
 */
package cn.com.syrerel.choice.module.infocenter.score;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.utils.network.NetworkUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.ScrollWebView;
import cn.com.syrerel.choice.base.WebViewActivity;
import cn.com.syrerel.choice.common.ProgressDialog;
import cn.com.syrerel.choice.config.Config;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.http.HttpJsonToData;
import cn.com.syrerel.choice.http.HttpResponseHandler;
import cn.com.syrerel.choice.model.Account;
import cn.com.syrerel.choice.model.ScoreShop;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.IntentUtils;

import com.imofan.android.basic.Mofang;

import java.util.HashMap;
import java.util.Map;

public class ScoreShopActivity extends WebViewActivity {
    private TextView tv_title;
    private ImageView iv_back;
    private TextView tv_earnScore;
    private ImageView iv_networkError;
    private ImageView iv_noData;
    /**
     * Set true when a link is tapped while offline. It is cleared only when a later link is
     * followed online while the web view has history.
     */
    private boolean isError;
    private ProgressDialog progressDialog;
    /**
     * URL from the last successful score lookup. It stays null until then, and onResume passes it
     * to the analytics event as it is.
     */
    private String url;

    /**
     * Returns false for every URL, so this override claims none of them.
     */
    @Override protected boolean myProtocol(WebView view, String url) {
        return false;
    }

    /**
     * Reads nothing from the intent; the shop URL comes from the score lookup instead.
     */
    @Override protected void getBundleData(Intent intent) {

    }

    @Override protected void loadViewLayout() {
        setContentView(R.layout.activity_score_shop);
    }

    @Override protected void findViewById() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_earnScore = (TextView) findViewById(R.id.tv_earnScore);
        // Inherited field that initWebview and every callback use, so it must be set here before
        // init runs.
        mWebView = (ScrollWebView) findViewById(R.id.swv_content);
        iv_networkError = (ImageView) findViewById(R.id.iv_networkError);
        iv_noData = (ImageView) findViewById(R.id.iv_noData);

    }

    @Override protected void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Steps back in web history only when there is history, the last load did not fail
                // offline, and the page is not the shop home. In every other case the screen
                // closes, so a user back on the home title leaves directly.
                if (mWebView != null && mWebView.canGoBack() && !isError && !isHome) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });
        iv_networkError.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // A retry reshows the dialog and reruns the whole two-step load from the score
                // lookup.
                progressDialog.show();
                getScore();
            }
        });
        tv_earnScore.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Mofang.onExtEvent(ScoreShopActivity.this, 5725, "event", "", 0, null, "", "");
                IntentUtils.startActivity(ScoreShopActivity.this, TaskListActivity.class);
            }
        });
    }

    @Override protected void init() {
        progressDialog = new ProgressDialog(this);
        // The dialog stays up until one of the request callbacks dismisses it.
        progressDialog.show();
        initWebview(mWebView);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override public void onPageFinished(WebView view, String url) {
                // A page with no history behind it is the first page, so it is treated as home.
                if (mWebView != null && !mWebView.canGoBack()) {//是初始页
                    tv_title.setText("积分商城");
                    tv_earnScore.setVisibility(View.VISIBLE);
                    isHome = true;
                } else {
                    String title = view.getTitle();
                    // A page reached by navigation also counts as home when its title equals the
                    // fixed shop title. That restores the shop heading and earn button and makes
                    // back close the screen.
                    if ("悦选商城".equals(title)) {
                        tv_title.setText("积分商城");
                        tv_earnScore.setVisibility(View.VISIBLE);
                        isHome = true;
                    } else {
                        tv_title.setText(view.getTitle());
                        tv_earnScore.setVisibility(View.GONE);
                        isHome = false;
                    }
                }
                super.onPageFinished(view, url);
            }

            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // When offline, the error image is shown, isError is set, and returning true stops
                // the web view from loading. When online, the default handling decides.
                if (!NetworkUtils.isNetworkAvailable(ScoreShopActivity.this)) {
                    setViewVisible(View.VISIBLE, View.GONE, View.GONE);
                    isError = true;
                } else {
                    if (mWebView != null && mWebView.canGoBack()) {
                        isError = false;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
                return true;
            }
        });
        getScore();
    }

    private void getScore() {
        Account account = AccountUtils.getLoginAccount();
        Map<String, String> headers = new HashMap<>();
        // The session cookie is added only for a logged-in account with a non-empty session id;
        // otherwise the request goes out without it.
        if (account != null && !TextUtils.isEmpty(account.getSessionId())) {
            headers.put("Cookie", Config.COMMON_SESSION_ID + "=" + account.getSessionId());
        }
        HttpJsonToData
            .getT(Urls.SCORE_INDEX, ScoreShop.class, HttpManager.RequestType.FORCE_NETWORK, "",
                headers, null, new HttpJsonToData.HttpCallBack<ScoreShop>() {

                    @Override public void onSuccess(ScoreShop scoreShop) {
                        super.onSuccess(scoreShop);
                        // A null record shows the no-data image. Failure with a message does the
                        // same, while a thrown error shows the network-error image instead.
                        if (scoreShop != null) {
                            url = scoreShop.getUrl();
                            // Cookies are synced before the page is fetched and loaded, so the web
                            // view carries the login session.
                            mWebView.syncCookie(ScoreShopActivity.this, url);
                            getData(url);
                        } else {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            setViewVisible(View.GONE, View.VISIBLE, View.GONE);
                        }
                    }

                    @Override public void onFailure(String content) {
                        super.onFailure(content);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        setViewVisible(View.GONE, View.VISIBLE, View.GONE);
                    }

                    @Override public void onFailure(Throwable error) {
                        super.onFailure(error);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        setViewVisible(View.VISIBLE, View.GONE, View.GONE);
                    }
                });
    }

    private void getData(final String scoreShopUrl) {

        // Probe request to the shop URL. On success it shows the web view and loads the page only
        // if the response body is non-empty; an empty body leaves the web view shown without
        // loading it.
        HttpManager.RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override public void onSuccess(HttpManager.PCResponse response) {
                setViewVisible(View.GONE, View.GONE, View.VISIBLE);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (response != null && !TextUtils.isEmpty(response.getResponse())) {
                    mWebView.loadUrl(scoreShopUrl);
                }
            }

            // Any exception from the probe is shown as a network error.
            @Override public void onException(Exception exception) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                setViewVisible(View.VISIBLE, View.GONE, View.GONE);
            }
        };
        HttpManager.getInstance()
            .asyncRequest(scoreShopUrl, requestCallBack, HttpManager.RequestType.FORCE_NETWORK,
                HttpManager.RequestMode.GET, "", null, null);
    }

    /**
     * Takes View visibility constants for, in order, the error image, the no-data image and the
     * web view. For example, (GONE, GONE, VISIBLE) shows only the content.
     */
    private void setViewVisible(int isNetworkError, int isNoDataVisible, int isContentVisible) {
        iv_networkError.setVisibility(isNetworkError);
        iv_noData.setVisibility(isNoDataVisible);
        mWebView.setVisibility(isContentVisible);
    }

    /**
     * Written by onPageFinished and starts false. Both back paths read it.
     */
    private boolean isHome;

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Same rule as the back icon. After goBack the method returns false without calling
            // super; otherwise it calls finish and then falls through to super.
            if (mWebView != null && mWebView.canGoBack() && !isError && !isHome) {
                mWebView.goBack(); //返回网页的上一页面
                return false;
            } else {
                finish();
            }
        }
        // Keys other than back reach here unchanged.
        return super.onKeyDown(keyCode, event);
    }

    @Override protected void onResume() {
        super.onResume();
        Mofang.onResume(this, "积分商城");
        // Logs the page event with the current shop URL.
        Mofang.onExtEvent(this, 5742, "page", url, 0, null, "", "");
    }

    @Override protected void onPause() {
        super.onPause();
        // Closes the analytics page session opened in onResume.
        Mofang.onPause(this);
    }
}
