/*
 * Shows one topic page: a header with the topic's introduction, a pull-to-refresh list of its
 * articles fetched ten per page, and two subscribe buttons. init() hands mArticleList to the
 * adapter and starts the first load. loadData() sets the page number and mode, and getData() sends
 * the request; its callbacks update the header, replace or append rows, and stop the list's
 * refresh or load-more indicator. Failures show a network-error view and undo a load-more's page
 * step. onResume() fetches the subscription state. subscribe() needs a login; a login started from
 * it comes back through onActivityResult() and getSubscribe(), which then calls subscribe() again.
 */
package cn.com.syrerel.choice.module.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.pc.framwork.module.imageloader.ImageLoaderConfig;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseImgActivity;
import cn.com.syrerel.choice.config.Config;
import cn.com.syrerel.choice.config.Count;
import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.http.HttpJsonToData;
import cn.com.syrerel.choice.http.HttpResponseHandler;
import cn.com.syrerel.choice.model.Account;
import cn.com.syrerel.choice.model.SpecialHome;
import cn.com.syrerel.choice.module.infocenter.login.LoginActivity;
import cn.com.syrerel.choice.module.infocenter.score.UploadTaskUtils;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.CountUtils;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.utils.TextUtils;
import cn.com.syrerel.choice.widget.refreshlist.PullToRefreshListView;

import com.imofan.android.basic.Mofang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题主页面
 */

public class SpecialHomeActivity extends BaseImgActivity implements PullToRefreshListView.PullAndRefreshListViewListener,View.OnClickListener{

    /**
     * Read from the "secondarySpecialID" extra in getBundleData() and sent with the page, status
     * and subscribe requests.
     */
    private String mSecondarySpecialID;
    /**
     * The row list handed to the adapter in init(). A refresh clears and refills it, and a
     * load-more appends to it.
     */
    private List<SpecialHome.DataEntity.ArticleListEntity> mArticleList;
    private PullToRefreshListView mListView;
    /**
     * Page number starting at 1, sent as "pageNo". Only loadData() and the load-more failure
     * rollbacks change it.
     */
    private int mPageNo;
    /**
     * Set by loadData(). getData() keeps a copy per request so each response picks the refresh or
     * the load-more handling of the request that sent it.
     */
    private boolean isLoadMore = false;
    private View mTopView;
    private ImageView iv_img;
    private Button iv_back;
    private TextView tv_name;
    private TextView tv_text;
    private TextView tv_articleCount;
    private TextView tv_author;
    private TextView tv_subscribe;
    /**
     * Introduction from the latest successful page response. It is replaced on every page,
     * including load-more pages.
     */
    private SpecialHome.DataEntity.IntroduceEntity mIntroduceEntity;
    private ImageView iv_subscribe_top,iv_subscribe_bottom;
    private ImageView app_empty_exception;
    private ImageView app_empty_nodatas_one;
    private FrameLayout app_empty_exception_fl;
    private FrameLayout app_empty_nodatas_one_fl;
    /**
     * Set only by getSubscribe() from the "hasSubscribed" field. subscribe() reads it after a
     * login to skip a second request.
     */
    private boolean hasSubcribe;
    private SpecialHomeAdapter SpecialHomeAdapter;
    /**
     * Kept from the header data and passed as the label of the subscribe-button analytics events.
     * It is null until a response carries a name.
     */
    private String secondarySpecialName ;
    /**
     * True between a successful login result and the next subscribe() call. It makes
     * getSubscribe() call subscribe() once the status is known.
     */
    private boolean  fromLoginSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getBundleData(Intent intent) {
        if (intent != null) {
            // getExtras() is read without a check, so the intent must carry a Bundle.
            mSecondarySpecialID = intent.getExtras().getString("secondarySpecialID");
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_special_home);
    }

    @Override
    protected void findViewById() {
        mListView = (PullToRefreshListView) findViewById(R.id.plv_specialhome);
        mTopView = View.inflate(mContext, R.layout.activity_special_home_top, null);
        tv_author = (TextView) mTopView.findViewById(R.id.tv_author);
        tv_subscribe = (TextView) mTopView.findViewById(R.id.tv_subscribe);
        tv_name = (TextView) mTopView.findViewById(R.id.tv_activityTitle);
        tv_text = (TextView) mTopView.findViewById(R.id.tv_text);
        iv_img = (ImageView) mTopView.findViewById(R.id.iv_img);
        iv_subscribe_top = (ImageView)mTopView.findViewById(R.id.iv_subscribe);
        tv_articleCount = (TextView) mTopView.findViewById(R.id.tv_articleCount);
        iv_back = (Button)findViewById(R.id.btn_back);
        iv_subscribe_bottom = (ImageView) findViewById(R.id.iv_subscribe_bottom);
        // The introduction layout is added as a list header, so it scrolls with the articles
        // rather than staying fixed.
        mListView.addHeaderView(mTopView);
        // The list stays hidden until the first success callback shows it. onFailure(String) uses
        // this visibility to tell whether any page has loaded yet.
        mListView.setVisibility(View.GONE);
        iv_subscribe_bottom.setVisibility(View.GONE);

        app_empty_exception_fl = (FrameLayout)findViewById(R.id.app_empty_exception_fl);
        app_empty_exception    = (ImageView) findViewById(R.id.iv_network_error);
        app_empty_nodatas_one_fl = (FrameLayout)findViewById(R.id.app_empty_nodatas_one_fl);
        app_empty_nodatas_one    = (ImageView) findViewById(R.id.iv_noData);
    }

    @Override
    protected void setListener() {
        mListView.setPullAndRefreshListViewListener(this);
        iv_subscribe_top.setOnClickListener(this);
        iv_subscribe_bottom.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        mListView.setOnScrollYListener(new PullToRefreshListView.OnScrollYListener() {
            @Override
            public void onScrollY(int scrolledY, boolean isListScroll, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The bottom subscribe button appears once the list has scrolled past two thirds
                // of the screen height. For example, with a 1920-pixel screen the threshold is
                // 1280, so 1300 shows it and 1200 hides it.
                if(scrolledY > Env.screenHeight  * 2 /3){
                    iv_subscribe_bottom.setVisibility(View.VISIBLE);
                    
                } else{
                      iv_subscribe_bottom.setVisibility(View.GONE);

                }

            }
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });

        // Tapping the network-error image hides both empty views, shows the list and asks it to
        // show its header and refresh, which retries the load.
        app_empty_exception.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteEmptyView();
                mListView.setVisibility(View.VISIBLE);
                mListView.showHeaderAndRefresh();

            }
        });
    }

    private void deleteEmptyView(){
        app_empty_exception_fl.setVisibility(View.GONE);
        app_empty_nodatas_one_fl.setVisibility(View.GONE);
    }

    @Override
    protected void init() {
        // White placeholder and failure images, stored in the inherited imageLoaderConfig field.
        // The header image uses its own config in setHeadView().
        ImageLoaderConfig.Builder builder = new ImageLoaderConfig.Builder();
        builder.setImageDefault(R.color.white);
        builder.setImageOnFail(R.color.white);
        imageLoaderConfig = builder.build();


        mArticleList=new ArrayList<>();
        SpecialHomeAdapter = new SpecialHomeAdapter(mContext);
        SpecialHomeAdapter.setData(mArticleList);
        mListView.setAdapter(SpecialHomeAdapter);
        mListView.setTimeTag("SpecialHomeActivity");
        // Both pulls start enabled. An empty load-more page turns load-more off, and onRefresh()
        // turns it back on.
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.getmFooterView().setText("正在努力加载…");
        // The first load is a refresh, so it requests page 1.
        loadData(false);
    }

    /**
     * Without a logged-in account that has a session id, nothing is sent and the icons keep their
     * current state.
     */
    private void getSubscribe() {
        Account account = AccountUtils.getLoginAccount();
        if (account == null || TextUtils.isEmpty(account.getSessionId())) {
            return;
        }
        Map<String, String> headersMap = new HashMap<>();
        // The session id travels as a cookie named by Config.COMMON_SESSION_ID.
        headersMap.put("Cookie", Config.COMMON_SESSION_ID + "=" + account.getSessionId());
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("secondarySpecialID", mSecondarySpecialID);

        HttpManager.RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpManager.PCResponse response) {
                if (mContext == null) {
                    return;
                }
                if (response == null) {
                    return;
                }
                try {
                    String resultStr = response.getResponse();
                    if (TextUtils.isEmpty(resultStr)) {
                        return;
                    }else{
                        JSONObject obj = new JSONObject(resultStr);
                        // Only status 0 with "hasSubscribed" equal to "1" or "0" changes the state
                        // and icons. Any other value leaves them unchanged. A missing
                        // "hasSubscribed" key throws JSONException, which skips the follow-up
                        // subscribe() call below.
                        if(obj != null && obj.getString("hasSubscribed").equals("1") && obj.optInt("status") == 0){
                            hasSubcribe = true;
                            iv_subscribe_top.setImageResource(R.mipmap.special_subscribe_checked_icon_top);
                            iv_subscribe_bottom.setImageResource(R.mipmap.special_subscribe_checked_icon_bottom);
                        } else if(obj != null && obj.getString("hasSubscribed").equals("0") && obj.optInt("status") == 0){
                            hasSubcribe = false;
                            iv_subscribe_top.setImageResource(R.mipmap.special_subscribe_icon_circle);
                            iv_subscribe_bottom.setImageResource(R.mipmap.special_subscribe_icon);
                        }
                        // After a login started from subscribe(), the request it could not send is
                        // retried here, once the current state is known.
                        if(fromLoginSuccess){
                            subscribe();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onException(Exception exception) {
            }

        };
        HttpManager.getInstance().asyncRequest(Urls.ISSUBSCRIBED, requestCallBack,
                HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.GET, "", headersMap, bodyMap);

    }



    /**
     * A refresh resets to page 1 and load-more advances one page. The page number moves before the
     * request is sent and moves back if that load-more request fails.
     */
    protected void loadData(boolean isLoadMore) {
        // A refresh started after a load-more makes the late load-more rows be dropped.
        this.isLoadMore = isLoadMore;
        if (!isLoadMore) {
            mPageNo = 1;
        } else {
            mPageNo++;
        }
        getData();
    }


    /**
     * 获取数据
     */
    private void getData() {
        Map<String, String> bodyMap = new HashMap<>();
        // Dots are stripped from the version name, so "3.2.1" is sent as "321".
        String appVersion = Env.versionName.replace(".","");
        final boolean loadMore = isLoadMore;
        bodyMap.put("pageNo", String.valueOf(mPageNo));
        bodyMap.put("pageSize", "10");
        bodyMap.put("secondarySpecialID",mSecondarySpecialID);
        bodyMap.put("appVersion", appVersion);
        HttpJsonToData.HttpCallBack<SpecialHome> callBack = new HttpJsonToData.HttpCallBack<SpecialHome>() {

            @Override
            public void onSuccess(SpecialHome specialHome) {
                super.onSuccess(specialHome);
                if (mContext == null) {
                    return;
                }
                mListView.setVisibility(View.VISIBLE);
                // A response without data only stops the pending indicator and leaves the rows and
                // header unchanged.
                if(specialHome != null &&specialHome.getData() != null){
                    mIntroduceEntity= specialHome.getData().getIntroduce();
                    List<SpecialHome.DataEntity.ArticleListEntity> mArticleListTemp = specialHome.getData().getArticleList();
                    if(mIntroduceEntity != null){
                        setHeadView(mIntroduceEntity);
                    }
                    if (loadMore) {
                        // An empty load-more page ends paging until the next refresh. mPageNo
                        // keeps its advanced value, and the next refresh resets it to 1.
                        if (mArticleListTemp == null || mArticleListTemp.size() == 0) {
                            ToastUtils.show(mContext, "没有更多数据了", 0);
                            deleteEmptyView();
                            mListView.setPullLoadEnable(false);
                        } else if (isLoadMore) {
                            mArticleList.addAll(mArticleListTemp);
                        }
                        mListView.stopLoadMore();

                    } else {
                        // An empty first page shows the no-data view and leaves mArticleList as it
                        // was.
                        if (mArticleListTemp == null || mArticleListTemp.size() == 0) {
                            mListView.setEmptyView(app_empty_nodatas_one_fl);
                        } else {
                            // Clearing before adding makes a refresh replace the rows rather than
                            // add to them.
                            mArticleList.clear();
                            mArticleList.addAll(mArticleListTemp);
                            deleteEmptyView();
                        }
                        mListView.stopRefresh(true);
                    }
                    // The adapter is redrawn only after the header and rows are updated, and only
                    // for responses with data.
                    SpecialHomeAdapter.notifyDataSetChanged();
                } else if (loadMore) {
                    mListView.stopLoadMore();
                } else {
                    mListView.stopRefresh(true);
                }
            }


            @Override
            public void onFailure(String content) {
                super.onFailure(content);
                if (mContext == null) {
                    return;
                }
                // A failure after some page has loaded keeps the list and its rows on screen.
                if (mListView.getVisibility() != View.VISIBLE) {
                    mListView.setEmptyView(app_empty_exception_fl);
                }
                if (loadMore) {
                    // The page goes back only if this is still the latest mode. A refresh sent
                    // since then has set mPageNo to 1, and decrementing it would make the next
                    // load-more ask for page 1 again.
                    if (isLoadMore) {
                        mPageNo--;
                    }
                    mListView.stopLoadMore();
                } else {
                    mListView.stopRefresh(true);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                if (mContext == null) {
                    return;
                }
                // A thrown error always switches to the network-error view. A failure reported
                // with a message does so only while the list is still hidden.
                mListView.setEmptyView(app_empty_exception_fl);
                if (loadMore) {
                    if (isLoadMore) {
                        mPageNo--;
                    }
                    mListView.stopLoadMore();
                } else {
                    mListView.stopRefresh(true);
                }
            }
        };

        HttpJsonToData.getT(Urls.SPECIALHOME, SpecialHome.class, HttpManager.RequestType.FORCE_NETWORK, "", null, bodyMap, callBack);
    }



    /**
     * 给头部专题介绍赋值
     */
    private void setHeadView(SpecialHome.DataEntity.IntroduceEntity mIntroduceEntity) {
        // Counts above 9999 are capped in the label. For example, "12000" shows as "9999+人订阅",
        // while "350" shows as "350人订阅".
        if(!TextUtils.isEmpty(mIntroduceEntity.getFollowCount())){
            if(Integer.valueOf(mIntroduceEntity.getFollowCount()) > 9999){
                tv_subscribe.setText("9999+"+"人订阅");
            } else{
                tv_subscribe.setText(mIntroduceEntity.getFollowCount()+"人订阅");
            }

        }
        if(!TextUtils.isEmpty(mIntroduceEntity.getAuthorCount())){
            tv_author.setText(mIntroduceEntity.getAuthorCount()+"位作者");
        }
        if(!TextUtils.isEmpty(mIntroduceEntity.getSecondarySpecialName())){
            // Cached for the analytics events sent from onClick().
            secondarySpecialName = mIntroduceEntity.getSecondarySpecialName();
            tv_name.setText(mIntroduceEntity.getSecondarySpecialName());
        }
        tv_name.setText(mIntroduceEntity.getSecondarySpecialName());
        if(!TextUtils.isEmpty(mIntroduceEntity.getSecondarySpecialText())){
            tv_text.setText(mIntroduceEntity.getSecondarySpecialText());
        }
        // On the 0–255 alpha scale, 127 draws the header image at about half opacity.
        iv_img.setAlpha(127);
        if(!TextUtils.isEmpty(mIntroduceEntity.getArticleCount())){
            tv_articleCount.setText("文章（ "+mIntroduceEntity.getArticleCount()+" ）");
        }

        // A local config with the 708×402 placeholder for the header image. It leaves the white
        // one from init() unchanged.
        ImageLoaderConfig.Builder builder = new ImageLoaderConfig.Builder();
        builder.setImageDefault(R.mipmap.default_708_402);
        builder.setImageOnFail(R.mipmap.default_708_402);
        ImageLoaderConfig imageLoaderConfig = builder.build();
        ImageLoader.load(mIntroduceEntity.getImageUrl(), iv_img, imageLoaderConfig, null);
    }

    @Override
    public void onRefresh() {
        loadData(false);
        mListView.setPullLoadEnable(true);
    }

    @Override
    public void onLoadMore() {
        loadData(true);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            // Both subscribe buttons send the same counter and event. The top button also sends an
            // extra event and calls subscribe() before counting rather than after.
            case R.id.iv_subscribe_bottom:
                CountUtils.incCounterAsyn(2426, "", Count.DEVIEC_ID);
                Mofang.onEvent(this, "spc_order_button",secondarySpecialName);
                subscribe();
                break;
            case R.id.iv_subscribe:
                subscribe();
                CountUtils.incCounterAsyn(2426, "", Count.DEVIEC_ID);
                Mofang.onEvent(this, "spc_order_button",secondarySpecialName);
                Mofang.onExtEvent(this,5149,"event","",0,null,"","");
                break;
        }
    }

    private void  subscribe(){
        // When not logged in, the login screen opens for a result under request code 102, stored
        // in Config.DIFFER_LOGIN_SUCCESS. onActivityResult() then brings control back here through
        // getSubscribe().
        if (!AccountUtils.isLogin()) {
            Config.DIFFER_LOGIN_SUCCESS = 102;
            IntentUtils.startActivityForResult(mActivity, LoginActivity.class, null, Config.DIFFER_LOGIN_SUCCESS);
            Mofang.onEvent(this, "不同入口登录", "【未登录】专题主页-点击订阅");
            Mofang.onEvent(this, "注册/登录页面入口", "【未登录】专题主页");
            return;
        }
        Account account = AccountUtils.getLoginAccount();
        if (account == null || TextUtils.isEmpty(account.getSessionId())) {
            return;
        }

        // Right after a login, an existing subscription is only reported. Sending the POST could
        // answer with a cancellation and undo it.
        if (fromLoginSuccess && hasSubcribe){
            ToastUtils.show(mContext, "您已订阅本专题", 0);
            fromLoginSuccess = false;
            return;
        }
        // The flag is cleared before sending, so later taps are handled as ordinary taps and not
        // as a post-login retry.
        fromLoginSuccess = false;
        Map<String, String> headersMap = new HashMap<>();
        headersMap.put("Cookie", Config.COMMON_SESSION_ID + "=" + account.getSessionId());
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("secondarySpecialID", mSecondarySpecialID);

        HttpManager.RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpManager.PCResponse response) {
                if (mContext == null) {
                    return;
                }
                if (response == null) {
                    return;
                }
                 try {
                    String resultStr = response.getResponse();
                    if (TextUtils.isEmpty(resultStr)) {
                        return;
                    }else{
                        JSONObject obj = new JSONObject(resultStr);
                        // The result is chosen by comparing "msg" with two fixed texts when status
                        // is 0. The subscribed text updates the icons and passes the message to
                        // UploadTaskUtils. The cancelled text shows it in a toast and restores the
                        // unsubscribed icons. Other messages leave the icons unchanged.
                        if(obj != null && obj.getString("msg").equals("已成功订阅") && obj.optInt("status") == 0){
                            iv_subscribe_top.setImageResource(R.mipmap.special_subscribe_checked_icon_top);
                            iv_subscribe_bottom.setImageResource(R.mipmap.special_subscribe_checked_icon_bottom);
                            UploadTaskUtils.uploadSubscribeTask(SpecialHomeActivity.this, obj.optString("msg"));
                        } else if(obj != null && obj.getString("msg").equals("已取消订阅") && obj.optInt("status") == 0){
                            ToastUtils.show(mContext, obj.getString("msg"), 0);
                            iv_subscribe_top.setImageResource(R.mipmap.special_subscribe_icon_circle);
                            iv_subscribe_bottom.setImageResource(R.mipmap.special_subscribe_icon);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void onException(Exception exception) {
            }

        };
        // The same POST endpoint is used whichever icon is showing, and the response decides which
        // state results.
        HttpManager.getInstance().asyncRequest(Urls.SUBSCRIBE, requestCallBack,
                HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.POST, "", headersMap, bodyMap);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Mofang.onResume(this, "专题主页");
        // The subscription state is fetched again each time the page returns to the foreground,
        // for example after the login screen closes.
        getSubscribe();
        Mofang.onExtEvent(mContext, 4081,"page","",0,null,"","");
        CountUtils.incCounterAsyn(2423, "", Count.DEVIEC_ID);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK marks the next subscribe() call as coming right after a login.
        // getSubscribe() then refreshes hasSubcribe before that call runs.
        if(resultCode==RESULT_OK){
            Mofang.onEvent(this, "不同入口登录成功", "【未登录】专题主页-点击订阅");
            fromLoginSuccess = true;
            getSubscribe();
        }

    }
}
