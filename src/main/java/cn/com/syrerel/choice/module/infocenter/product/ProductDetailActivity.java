package cn.com.syrerel.choice.module.infocenter.product;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.pc.framwork.utils.app.PreferencesUtils;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.pc.framwork.utils.network.MetadataUtils;
import cn.com.pc.framwork.utils.network.NetworkUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.ScrollWebView;
import cn.com.syrerel.choice.base.WebViewActivity;
import cn.com.syrerel.choice.common.ProgressDialog;
import cn.com.syrerel.choice.config.Config;
import cn.com.syrerel.choice.config.Count;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.http.HttpJsonToData;
import cn.com.syrerel.choice.http.HttpResponseHandler;
import cn.com.syrerel.choice.model.Account;
import cn.com.syrerel.choice.model.InventoryList;
import cn.com.syrerel.choice.model.ShareEntity;
import cn.com.syrerel.choice.module.choice.InventoryListPopupWindow;
import cn.com.syrerel.choice.module.infocenter.login.LoginActivity;
import cn.com.syrerel.choice.module.infocenter.score.UploadTaskUtils;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.CountUtils;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.utils.SeedingUtil;
import cn.com.syrerel.choice.utils.ShareUtil;
import cn.com.syrerel.choice.utils.StringUtils;
import cn.com.syrerel.choice.widget.webView.FullScreenAdActivity;

import com.imofan.android.basic.Mofang;
import com.imofan.android.develop.sns.MFSnsShareListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ProductDetailActivity.java
 * @Description: 单品详情activity
 */
public class ProductDetailActivity extends WebViewActivity implements
        View.OnClickListener {
    /**
     * Read from the "productID" extra; Bundle.getInt gives 0 when the extra is absent. It builds
     * the page URL and is compared with IDs from page links to tell this product from associated
     * ones.
     */
    private int productID; // 商品的id
    private ProgressDialog progressDialog;
    /**
     * Built once in init. It is also the request URL, the WebView base URL and, with "&fmt=wap"
     * appended, the share URL.
     */
    private String url; // 单品详情的URL
    /**
     * Rebuilt on each load whose HTML yields metadata; stays null until then, and the share button
     * does nothing while it is null.
     */
    private ShareEntity shareEntity; // 分享的实体
    /**
     * 1 means seeded and anything else means unseeded. It is set from the status response and
     * after a successful seed or unseed, and it picks the branch taken when the seeding button is
     * tapped.
     */
    private int state; // 商品是否种草的状态
    /**
     * Cleared on page start and in onResume and set on page finish. The seeding button refuses to
     * act while it is false.
     */
    private boolean isLoadFinished; // 网页是否加载完成
    /**
     * First taken from page metadata, then overwritten by the status response, then moved by one
     * from the cached preference value after each seed or unseed.
     */
    private int seedingCount; // 种草数
    private String result; // http请求返回的字符串
    /**
     * Holds the last parsed status response; it is passed whole to the page's setGrassState.
     */
    private JSONObject jsonObject; // 节点的json数据

    // 标题
    private ImageView iv_back, iv_share, iv_seeding;
    private TextView tv_seedingCount;
    /**
     * loadData toggles this panel, the no-data panel and the WebView. A tap on this panel retries
     * the load.
     */
    private FrameLayout app_netWorkError; // 网络异常的提示
    private FrameLayout app_noDatas; // 无数据的提示

    /**
     * Replaced on each list fetch. Its first entry is the fallback list when the popup returns no
     * choice.
     */
    private List<InventoryList.DataEntity> allInventoryList = new ArrayList<>(); // 所有权限的清单列表
    /**
     * True only when a seed fell back to the first list. It picks the wording of the success
     * message.
     */
    private boolean isEmpty; // 是否未选清单而加入默认清单

    /**
     * Leaves productID at 0 when the intent or its extras are null.
     */
    @Override
    protected void getBundleData(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                productID = bundle.getInt("productID");
            }
        }

    }

    // 获取关联的商品状态的接口
    private void getAssociationProductsStatus(int productID) {
        // Requests the live seeding state and count of productID with a forced network GET, then
        // updates the title bar, the preference cache and the page.
        HttpManager.RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpManager.PCResponse response) {
                // Skips all work when mContext is null or the body is empty, so a late or blank
                // response changes nothing.
                if (mContext != null && response != null && !TextUtils.isEmpty(response.getResponse())) {
                    result = response.getResponse().toString();
                    try {
                        jsonObject = new JSONObject(result);
                        // Only status 0 is handled; any other status and any JSON error leave the
                        // current views and fields unchanged.
                        if (jsonObject.getInt("status") == 0) {
                            JSONObject product = jsonObject.getJSONObject("product");
                            seedingCount = product.getInt("seedingCount");
                            String productSeedingCount;
                            // The displayed text is capped: 100000 shows "99999+", while 99999
                            // still shows "99999".
                            if (seedingCount >= 100000) {
                                productSeedingCount = "99999+";
                            } else {
                                productSeedingCount = seedingCount + "";
                            }
                            tv_seedingCount.setText(productSeedingCount);
                            state = product.getInt("state");
                            if (state == 1) {
                                ImageLoader.load(R.mipmap.no_bg_seeded_icon, iv_seeding, null, null);
                                // Caches the state under a group named "state" plus the user ID,
                                // with the product ID as key, so that seeding from other screens
                                // or later visits can read it.
                                PreferencesUtils.setPreferences(ProductDetailActivity.this, "state" + AccountUtils.getUserID(), String.valueOf(productID), 1);
                            } else {
                                ImageLoader.load(R.mipmap.no_bg_unseeded_icon, iv_seeding, null, null);
                                PreferencesUtils.setPreferences(ProductDetailActivity.this, "state" + AccountUtils.getUserID(), String.valueOf(productID), 0);
                            }
                            // This cached count, not the seedingCount field, is what
                            // growOrDeleteGrass reads back and moves by one.
                            PreferencesUtils.setPreferences(ProductDetailActivity.this, "seedingCount" + AccountUtils.getUserID(), String.valueOf(productID), seedingCount);
                            // Passes the entire response object to the page, so the page shows the
                            // same state as the native icon.
                            mWebView.loadUrl("javascript:setGrassState(" + jsonObject + ")");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onException(Exception arg0) {

            }
        };
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("productID", String.valueOf(productID));
        Map<String, String> headerMap = new HashMap<>();
        // The session cookie is sent only for a logged-in account. The only caller here,
        // onPageFinished, already checks login.
        if (AccountUtils.isLogin()) {
            Account account = AccountUtils.getLoginAccount();
            headerMap.put("Cookie", Config.COMMON_SESSION_ID + "=" + account.getSessionId());
        }
        HttpManager.getInstance().asyncRequest(Urls.ASSOCIATION_PRODUCTS_STATUS, requestCallBack,
                HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.GET, "", headerMap, bodyMap);

    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_product_detail);
    }

    @Override
    protected void findViewById() {
        // mWebView is the base class field. Its ScrollWebView type gives access to
        // webViewJavaScriptSInterface, which is used for share callbacks.
        mWebView = (ScrollWebView) findViewById(R.id.swv_content);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_seeding = (ImageView) findViewById(R.id.iv_seeding);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        tv_seedingCount = (TextView) findViewById(R.id.tv_seedingCount);
        app_netWorkError = (FrameLayout) this.findViewById(R.id.app_empty_exception_fl);
        app_noDatas = (FrameLayout) this.findViewById(R.id.app_empty_nodatas_one_fl);

    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        iv_seeding.setOnClickListener(this);
        // The retry rebuilds the same URL form as init. loadData shows the dialog again, which has
        // no further effect if it is already showing.
        app_netWorkError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.show();
                String url = Urls.PRODUCT_DETAIL + "?productID=" + productID;
                loadData(url);
            }
        });
    }

    @Override
    protected void init() {
        // The dialog and url must exist before onResume calls loadData, and before a retry tap
        // uses them.
        progressDialog = new ProgressDialog(mActivity);
        url = Urls.PRODUCT_DETAIL + "?productID=" + productID;
        initWebview(mWebView);
        // Replaces the client that initWebview may have set; the overridden methods still forward
        // to the base page hooks.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Marks the page as loading, so the seeding button waits until onPageFinished.
                isLoadFinished = false;
                onMyPageonPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isLoadFinished = true;
                // Each finished page load, including reloads from onResume, starts one status
                // request for a logged-in user.
                onMyPageFinished(view, url);
                if (AccountUtils.isLogin()) {
                    getAssociationProductsStatus(productID);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 分享
                if (url.startsWith("pcladybrowser://share")) {
                    if (url.startsWith("pcladybrowser://share/")) {
                        String tmp = url.replace("pcladybrowser://share/", "");
                        int index = tmp.indexOf("?callback=");
                        String type = tmp.substring(0, index);
                        String callback = tmp.substring(index + 10);
                        mWebView.webViewJavaScriptSInterface.setCallBack(callback);
                        // Shares straight to the platform mapped from the numeric type, without a
                        // chooser, using the shareEntity from the last load. The JavaScript
                        // callback is stored first so the share listener can report back to the
                        // page.
                        ShareUtil.shareWithoutSurface(ProductDetailActivity.this, shareEntity, mWebView.webViewJavaScriptSInterface.getMFSnsShareListener(), mWebView.webViewJavaScriptSInterface.getSType(Integer.parseInt(type)));
                    } else {
                        // url 解析，获取应当调用的JavaScript
                        String callback = url.replace("pcladybrowser://share?callback=", "");
                        mWebView.webViewJavaScriptSInterface.setCallBack(callback);
                        ShareUtil.share(ProductDetailActivity.this, shareEntity, mWebView.webViewJavaScriptSInterface.getMFSnsShareListener());
                    }
                    // Returning true keeps the WebView from trying to navigate to the custom
                    // scheme.
                    return true;
                }
                if (url.startsWith("pcladybrowser://follow-goods/")) {
                    if (AccountUtils.isLogin()) {
                        if (NetworkUtils.isNetworkAvailable(ProductDetailActivity.this)) {
                            isEmpty = false;
                            int type = Integer.parseInt(url.substring("pcladybrowser://follow-goods/".length(), "pcladybrowser://follow-goods/".length() + 1));
                            final int newProductID;
                            try {
                                // A non-numeric id returns false, so the WebView handles the URL
                                // itself instead of this code.
                                newProductID = Integer.parseInt(url.substring(url.lastIndexOf("/") + 1));
                            } catch (NumberFormatException e) {
                                return false;
                            }
                            // Type 0 unseeds directly with list ID -1. Any other type seeds, which
                            // first needs a list chosen from the popup.
                            if (type == 0) {
                                Mofang.onEvent(ProductDetailActivity.this, "取消种草", "单品详情页");
                                growOrDeleteGrass("", -1, newProductID, type);
                            } else {
                                Mofang.onEvent(ProductDetailActivity.this, "种草单品", "单品详情页");
                                getAllInventoryList(newProductID);
                            }
                        } else {
                            ToastUtils.showShort(ProductDetailActivity.this, "网络异常，请检查网络设置");
                        }
                    } else {
                        // 未登录，跳转到登陆页面
                        IntentUtils.startActivity(ProductDetailActivity.this, LoginActivity.class);
                    }

                    return true;
                }
                if (url.startsWith("pcladybrowser://buy/")) {
                    CountUtils.incCounterAsyn(5296, "", Count.DEVIEC_ID);
                    Mofang.onExtEvent(ProductDetailActivity.this, 5306, "event", "", 0, null, "", "");
                    Mofang.onResume(ProductDetailActivity.this, "购买外链");
                    String content = null;
                    try {
                        // If decoding fails, content stays null, nothing opens, and the channel
                        // event is sent with a null channel.
                        content = URLDecoder.decode(url.substring("pcladybrowser://buy/".length()), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    String channel = null;
                    if (!TextUtils.isEmpty(content)) {
                        channel = content.split("/")[0];
                        String buyUrl = content.substring(channel.length() + 1);
                        // Only http or https links open; any other link is dropped, but the
                        // channel event is still recorded.
                        if (!TextUtils.isEmpty(buyUrl) && (buyUrl.startsWith("http://") || buyUrl.startsWith("https://"))) {
                            Bundle bundle = new Bundle();
                            bundle.putString("url", buyUrl);
                            Intent intent = new Intent(ProductDetailActivity.this, FullScreenAdActivity.class);
                            intent.putExtras(bundle);
                            ProductDetailActivity.this.startActivity(intent);
                        }
                    }
                    Mofang.onEvent(ProductDetailActivity.this, "单品购买渠道", channel);
                    return true;
                }
                // Handlers are tried in order: the WebView's own handler, then protocol(), and
                // only when both decline does the default client decide.
                return mWebView.shouldOverrideUrlLoading(mWebView, url) ? true : !protocol(view, url) ? super.shouldOverrideUrlLoading(view, url) : true;
            }
        });
    }

    /**
     * Type 0 sends operation 2 (remove), and any other type sends 1 (add). The native icon and
     * count change only when newProductID is this page's product; other IDs only update the page
     * through setAstState and the cached state.
     */
    private void growOrDeleteGrass(String title, int listID, final int newProductID, final int type) {
        SeedingUtil.growGrass(listID, newProductID, -1, (type == 0) ? 2 : 1, new SeedingUtil.OnGrowGrassCallback() {
            @Override
            public void onSuccess() {
                if (type == 0) {
                    ToastUtils.showShort(ProductDetailActivity.this, "已除草");
                    if (productID == newProductID) {
                        mWebView.loadUrl("javascript:setProductState(0)");
                        ImageLoader.load(R.mipmap.no_bg_unseeded_icon, iv_seeding, null, null);
                        state = 0;
                        // The count comes from the preference cache, not the field. A cached 5
                        // becomes 4, and a cached 0 stays 0, so the count never goes negative.
                        seedingCount = PreferencesUtils.getPreference(ProductDetailActivity.this, "seedingCount" + AccountUtils.getUserID(), String.valueOf(productID), 0);
                        if (seedingCount > 0) {
                            seedingCount--;
                        } else {
                            seedingCount = 0;
                        }
                        tv_seedingCount.setText(seedingCount + "");
                        PreferencesUtils.setPreferences(ProductDetailActivity.this, "seedingCount" + AccountUtils.getUserID(), String.valueOf(productID), seedingCount);
                    } else {
                        // An associated product on this page: only the page is told, and the
                        // native icon and count are left alone.
                        mWebView.loadUrl("javascript:setAstState(" + newProductID + ",0)");
                    }
                    // The state cache is written for newProductID in both branches, so it tracks
                    // whichever product was acted on.
                    PreferencesUtils.setPreferences(ProductDetailActivity.this, "state" + AccountUtils.getUserID(), String.valueOf(newProductID), 0);
                } else {
                    // 上传任务中心
                    UploadTaskUtils.uploadGrowGrassTask(ProductDetailActivity.this, isEmpty ? "成功加入默认清单" : "已加入" + title);
                    if (productID == newProductID) {
                        mWebView.loadUrl("javascript:setProductState(1)");
                        ImageLoader.load(R.mipmap.no_bg_seeded_icon, iv_seeding, null, null);
                        state = 1;
                        // A cached 7 becomes 8. Here the text is written without the "99999+" cap
                        // that the load and status paths apply.
                        seedingCount = PreferencesUtils.getPreference(ProductDetailActivity.this, "seedingCount" + AccountUtils.getUserID(), String.valueOf(productID), 0);
                        seedingCount++;
                        tv_seedingCount.setText(seedingCount + "");
                        PreferencesUtils.setPreferences(ProductDetailActivity.this, "seedingCount" + AccountUtils.getUserID(), String.valueOf(productID), seedingCount);
                    } else {
                        mWebView.loadUrl("javascript:setAstState(" + newProductID + ",1)");
                    }
                    PreferencesUtils.setPreferences(ProductDetailActivity.this, "state" + AccountUtils.getUserID(), String.valueOf(newProductID), 1);
                }
            }

            @Override
            public void onFailure(String msg) {
                // Failures only show a message with the server text; icons, state and caches stay
                // as they were.
                if (type == 0) {
                    ToastUtils.showShort(ProductDetailActivity.this, "除草失败，" + msg);
                } else {
                    ToastUtils.showShort(ProductDetailActivity.this, "种草失败，" + msg);
                }
            }
        });
    }

    // 获取所有权限的清单列表
    private void getAllInventoryList(final int newProductID) {
        // isAll=1 asks for every list. getLoginAccount is called without a login check, so callers
        // must confirm login first, as both callers here do.
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("isAll", String.valueOf(1));
        final String sessionId = AccountUtils.getLoginAccount().getSessionId();
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", Config.COMMON_SESSION_ID + "=" + sessionId);
        HttpJsonToData.getT(Urls.INVENTORY_LIST, InventoryList.class, HttpManager.RequestType.FORCE_NETWORK,
                "", headers, bodyMap, new HttpJsonToData.HttpCallBack<InventoryList>() {
                    @Override
                    public void onSuccess(InventoryList inventoryList) {
                        super.onSuccess(inventoryList);
                        allInventoryList = inventoryList.getData();
                        // A null or empty list shows no popup, so the seed silently does nothing.
                        if (allInventoryList != null && allInventoryList.size() > 0) {
                            InventoryListPopupWindow.showAllInventoryListPopupWindow(ProductDetailActivity.this, allInventoryList, false, new InventoryListPopupWindow.OnCreateProductListCallBack() {
                                @Override
                                public void onFail(String message) {

                                }

                                @Override
                                public void onFinish(String title, String desc, int listID) {
                                    // An empty title, empty description and list ID -1 mean
                                    // nothing was picked. For example, lists with IDs [12, 30]
                                    // fall back to 12 and set isEmpty.
                                    if (TextUtils.isEmpty(title) && TextUtils.isEmpty(desc) && listID == -1) {
                                        isEmpty = true;
                                        listID = allInventoryList.get(0).getListID();
                                    }
                                    growOrDeleteGrass(title, listID, newProductID, 1);
                                }
                            });
                        }

                    }

                    @Override
                    public void onFailure(String content) {
                        super.onFailure(content);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                    }
                });
    }


    /**
     * Every resume reloads the page and logs page counters with the page URL. Because the flag is
     * reset, the seeding button waits for the reload to finish.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isLoadFinished = false;
        CountUtils.incCounterAsyn(4973, url, Count.DEVIEC_ID);
        Mofang.onExtEvent(this, 5120, "page", url, 0, null, "", "");
        Mofang.onResume(this, "单品详情页");
        loadData(url);

    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

    /**
     * Adds no extra link protocols beyond those handled in shouldOverrideUrlLoading.
     */
    @Override
    protected boolean myProtocol(WebView webView, String url) {
        return false;
    }

    // 加载HTML 数据
    private void loadData(final String url) {
        // Cache-first and without cookies, so the HTML may be a cached copy. The live seeding
        // state comes later from getAssociationProductsStatus.
        progressDialog.show();
        HttpManager.RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpManager.PCResponse response) {
                if (mContext != null) {
                    if (response != null && !TextUtils.isEmpty(response.getResponse())) {
                        app_netWorkError.setVisibility(View.GONE);
                        app_noDatas.setVisibility(View.GONE);
                        mWebView.setVisibility(View.VISIBLE);
                        // Metadata is parsed from a copy with special characters replaced, but the
                        // unmodified response is what the WebView loads.
                        MetadataUtils.Metadata metadata = MetadataUtils.praseHtml(StringUtils.htmlSafeReplacementChars(response.getResponse()));
                        if (metadata != null) {
                            shareEntity = new ShareEntity();
                            String shareImageUrl = metadata.getString("shareImageUrl", "");
                            String title = metadata.getString("title", "");
                            String commendReason = metadata.getString("commendReason", "");
                            // A missing "seedingNum" gives 0. The status response may overwrite
                            // this count once the page finishes.
                            seedingCount = metadata.getInt("seedingNum", 0);
                            String productSeedingCount;
                            if (seedingCount >= 100000) {
                                productSeedingCount = "99999+";
                            } else {
                                productSeedingCount = seedingCount + "";
                            }
                            tv_seedingCount.setText(productSeedingCount);
                            shareEntity.setShareImgUrl(shareImageUrl);
                            shareEntity.setImage(shareImageUrl);
                            shareEntity.setTitle(title);
                            String desc;
                            // An empty commendReason falls back to a fixed slogan as the share
                            // message.
                            if (TextUtils.isEmpty(commendReason)) {
                                desc = "悦选，种草全球时尚！";
                            } else {
                                desc = commendReason;
                            }
                            shareEntity.setShareMessage(desc);
                            // Appends with "&" because the url already carries "?productID=".
                            shareEntity.setUrl(url + "&fmt=wap");
                        } else if (!NetworkUtils.isNetworkAvailable(ProductDetailActivity.this)) {
                            app_netWorkError.setVisibility(View.VISIBLE);
                            mWebView.setVisibility(View.GONE);
                            app_noDatas.setVisibility(View.GONE);
                        } else {
                            app_netWorkError.setVisibility(View.GONE);
                            mWebView.setVisibility(View.GONE);
                            app_noDatas.setVisibility(View.VISIBLE);
                        }
                        // Using the request URL as the base lets relative links and resources in
                        // the HTML resolve against it.
                        mWebView.loadDataWithBaseURL(url, response.getResponse(), "text/html", "UTF-8", "");
                    } else if (!NetworkUtils.isNetworkAvailable(ProductDetailActivity.this)) {
                        app_netWorkError.setVisibility(View.VISIBLE);
                        mWebView.setVisibility(View.GONE);
                        app_noDatas.setVisibility(View.GONE);
                    } else {
                        app_netWorkError.setVisibility(View.GONE);
                        mWebView.setVisibility(View.GONE);
                        app_noDatas.setVisibility(View.VISIBLE);
                    }
                    // The dialog is dismissed on every success path, but only while mContext is
                    // non-null.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                }

            }

            @Override
            public void onException(Exception arg0) {
                if (mContext != null) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // On an exception with the network up, panel visibility is left as it was.
                    if (!NetworkUtils.isNetworkAvailable(ProductDetailActivity.this)) {
                        app_netWorkError.setVisibility(View.VISIBLE);
                        mWebView.setVisibility(View.GONE);
                        app_noDatas.setVisibility(View.GONE);
                    }
                }
            }
        };
        HttpManager.getInstance().asyncRequest(url, requestCallBack, HttpManager.RequestType.CACHE_FIRST,
                HttpManager.RequestMode.GET, "", null, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 关闭
            case R.id.iv_back:
                onBackPressed();
                break;
            // 种草单品
            case R.id.iv_seeding:
                if (AccountUtils.isLogin()) {
                    if (NetworkUtils.isNetworkAvailable(ProductDetailActivity.this)) {
                        // Refuses until the page has finished loading, so a seed or unseed is not
                        // sent before the page and its status are in place.
                        if (isLoadFinished) {
                            isEmpty = false;
                            // The same routing as page links: a seeded product is unseeded with
                            // type 0, and otherwise a list is picked before seeding.
                            if (state == 1) {
                                Mofang.onEvent(this, "取消种草", "单品详情页");
                                growOrDeleteGrass("", -1, productID, 0);
                            } else {
                                Mofang.onEvent(this, "种草单品", "单品详情页");
                                getAllInventoryList(productID);
                            }
                        } else {
                            ToastUtils.showShort(ProductDetailActivity.this, "页面加载中，请稍等");
                        }
                    } else {
                        ToastUtils.showShort(ProductDetailActivity.this, "网络异常，请检查网络设置");
                    }
                } else {
                    // 未登录，跳转到登陆页面
                    IntentUtils.startActivity(ProductDetailActivity.this, LoginActivity.class);
                }
                break;
            // 分享
            case R.id.iv_share:
                Mofang.onEvent(this, "share_type", "单品详情页");
                if (!NetworkUtils.isNetworkAvailable(ProductDetailActivity.this)) {
                    ToastUtils.showShort(ProductDetailActivity.this, "网络异常，请检查网络设置");
                } else {
                    // Does nothing until a load has produced metadata and built shareEntity.
                    if (shareEntity != null) {
                        // Each success callback logs its own platform events plus common ones,
                        // then uploads a share task. The failure callbacks do nothing. The Qzone
                        // callback logs the same events as the QQ friend callback.
                        ShareUtil.share(ProductDetailActivity.this, shareEntity, new MFSnsShareListener() {
                            @Override
                            public void onSinaSucceeded(Context context) {
                                super.onSinaSucceeded(context);
                                Mofang.onEvent(context, "share", "新浪微博");
                                Mofang.onExtEvent(context, 4105, "event", "", 0, null, "", "");
                                Mofang.onExtEvent(context, 5217, "event", "", 0, null, "", "");
                                Mofang.onExtEvent(ProductDetailActivity.this, 5208, "event", "", 0, null, "", "");
                                UploadTaskUtils.uploadShareTask(ProductDetailActivity.this);
                            }

                            @Override
                            public void onFailed(Context context, String s) {

                            }

                            @Override
                            public void onWeiXinSucceeded(Context context) {
                                super.onWeiXinSucceeded(context);
                                Mofang.onExtEvent(context, 4105, "event", "", 0, null, "", "");
                                Mofang.onExtEvent(context, 5215, "event", "", 0, null, "", "");
                                Mofang.onExtEvent(ProductDetailActivity.this, 5208, "event", "", 0, null, "", "");
                                UploadTaskUtils.uploadShareTask(ProductDetailActivity.this);
                            }

                            @Override
                            public void onWeiXinFriendsSucceeded(Context context) {
                                super.onWeiXinFriendsSucceeded(context);
                                Mofang.onExtEvent(context, 4105, "event", "", 0, null, "", "");
                                Mofang.onExtEvent(context, 5218, "event", "", 0, null, "", "");
                                Mofang.onExtEvent(ProductDetailActivity.this, 5208, "event", "", 0, null, "", "");
                                UploadTaskUtils.uploadShareTask(ProductDetailActivity.this);
                            }

                            @Override
                            public void onTencentFailed(Context context, Object o) {

                            }

                            @Override
                            public void onTencentQQSucceeded(Context context, Object response) {
                                super.onTencentQQSucceeded(context, response);
                                Mofang.onEvent(context, "share", "qq好友");
                                Mofang.onExtEvent(context, 5216, "event", "", 0, null, "", "");
                                Mofang.onExtEvent(context, 4105, "event", "", 0, null, "", "");
                                Mofang.onExtEvent(ProductDetailActivity.this, 5208, "event", "", 0, null, "", "");
                                UploadTaskUtils.uploadShareTask(ProductDetailActivity.this);
                            }

                            @Override
                            public void onTencentQzoneSucceeded(Context context) {
                                super.onTencentQzoneSucceeded(context);
                                Mofang.onEvent(context, "share", "qq好友");
                                Mofang.onExtEvent(context, 5216, "event", "", 0, null, "", "");
                                Mofang.onExtEvent(context, 4105, "event", "", 0, null, "", "");
                                Mofang.onExtEvent(ProductDetailActivity.this, 5208, "event", "", 0, null, "", "");
                                UploadTaskUtils.uploadShareTask(ProductDetailActivity.this);
                            }
                        });
                    }
                }
                break;

            default:
                break;
        }
    }
}
