/*
 * Drives the personal-center screen. It inflates the layout, routes every clickable row to
 * onClick, and on each resume redraws either the logged-in or the logged-out state, then fetches
 * the profile name, score and unread counts over HTTP. The ad row is filled from an ad request;
 * when that returns no ads, it falls back to an image and link that getStartPage caches in the
 * userCenter preferences. Changing the avatar runs as a chain: readLocalImage starts a crop,
 * readCropImage shows the cropped bitmap and uploads it, and the upload result reaches the
 * Handler, which shows a toast and reloads the head image. Login changes and read-message events
 * arrive through the default EventBus, so the owner must call onDestroy to unregister.
 */
package cn.com.syrerel.choice.module.infocenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.module.http.RequestCallBackHandler;
import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.syrerel.choice.ChoiceApp;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseView;
import cn.com.syrerel.choice.config.Config;
import cn.com.syrerel.choice.config.Count;
import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.http.HttpJsonToData;
import cn.com.syrerel.choice.http.HttpResponseHandler;
import cn.com.syrerel.choice.http.JSONHelper;
import cn.com.syrerel.choice.model.Account;
import cn.com.syrerel.choice.model.GrzxtjEntity;
import cn.com.syrerel.choice.model.MessageEvent;
import cn.com.syrerel.choice.model.ScoreShop;
import cn.com.syrerel.choice.model.StartPage;
import cn.com.syrerel.choice.module.infocenter.collect.CollectionActivity;
import cn.com.syrerel.choice.module.infocenter.login.LoginActivity;
import cn.com.syrerel.choice.module.infocenter.message.UserMessageActivity;
import cn.com.syrerel.choice.module.infocenter.product.InventoryListActivity;
import cn.com.syrerel.choice.module.infocenter.score.TaskListActivity;
import cn.com.syrerel.choice.module.infocenter.score.UploadTaskUtils;
import cn.com.syrerel.choice.module.infocenter.setting.PersonalInfoActivity;
import cn.com.syrerel.choice.module.infocenter.setting.SettingActivity;
import cn.com.syrerel.choice.module.infocenter.subscribe.SubscribleActivity;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.AdUtils;
import cn.com.syrerel.choice.utils.CountUtils;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.utils.Logs;
import cn.com.syrerel.choice.utils.PreferencesUtils;
import cn.com.syrerel.choice.utils.StringUtils;
import cn.com.syrerel.choice.utils.TextUtils;
import cn.com.syrerel.choice.utils.URIUtils;
import cn.com.syrerel.choice.widget.circleimage.RoundImageView;
import cn.com.syrerel.choice.widget.cropphoto.CropPhotoUtils;

import com.imofan.android.basic.Mofang;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener: setListener hands this object to each clickable view, and
 * onClick branches on the view id.
 */
public class InfoCenterView extends BaseView implements View.OnClickListener {

    /** 启动相册选取 */
    public static final int INFO_IMAGE = 0x40;
    /** 启动订阅 */
    public static final int INFO_SUBSCRIBE = 0x50;
    /** 启动收藏 */
    public static final int INFO_COLLECT = 0x60;
    /** 启动清单 */
    public static final int INFO_PRODUCT_LIST = 0x70;
    /** 消息列表 */
    public static final int INFO_NEWS_LIST = 0x80;
    /**
     * Score-shop entry; onResume shows it only while logged in, swapping it with iv_centerLogo.
     */
    private LinearLayout llayout_scoreShop;
    /**
     * 登录头像设置
     */
    private RoundImageView iv_author_image;
    /**
     * 关闭页面
     */
    private ImageView iv_close;

    private RelativeLayout rl_ad1;

    private RelativeLayout rlayout_productList;
    /**
     * 布局广告条
     */
    private TextView tv_ad1, tv_newsNum;
    private ImageView iv_ad1;
    private ScrollView scl_info;
    /**
     * 个人信息设置
     */
    private TextView tv_author_name;
    private RelativeLayout rlayout_news;
    private RelativeLayout rt_info_subcrible;

    private TextView rt_info_subcrible_num, tv_score;
    private TextView tv_bgSubscribleRedCircle, tv_bgNewsRedCircle;

    private RelativeLayout rt_info_collection;

    private ImageView tv_info_setting, iv_centerLogo;
    /**
     * Dismissed in onPause when showing; the null check there covers the case where it was never
     * assigned.
     */
    private SettingPopupWindow settingPopupWindow = null;
    /**
     * Login state cached by onResume and by the login event; onClick reads this flag instead of
     * asking AccountUtils, so it is only as fresh as the last of those calls.
     */
    private boolean isLogin = false;
    /**
     * The live paint of tv_author_name, taken in init; turning fake bold on or off here changes
     * how that label draws. onResume, the login event and getUserInfo use it, so init must run
     * before them.
     */
    private TextPaint textPaint;
    /**
     * First ad entry when the ad list has one or two items. While it is set, onResume fires its
     * view counters and an ad click uses its own target instead of url.
     */
    private GrzxtjEntity grzxtjEntity1;
    List<GrzxtjEntity> grzxtjEntityList;
    /**
     * Ad click target: the first entry's to_uri, or the cached userCenterUrl when the ad list is
     * empty.
     */
    private String url;
    // 切图后，存储路径
    private Uri picuri;
    /**
     * Link returned with the score by getScore; holds the value from the latest successful reply.
     */
    private String scoreShopUrl;
    /**
     * Set true in readLocalImage as soon as a gallery result arrives, even when that intent is
     * null.
     */
    private boolean isChangAvatar = false;
    /**
     * 我的资料
     */
    Account loginAccount;

    /**
     * 上传成功
     */
    public static final int UPLOAD_SUCESS = 0;
    /**
     * 上传失败
     */
    public static final int UPLOAD_FAIL = 1;
    /**
     * 头像不存在，请重试
     */
    public static final int UPLOAD_EMPTY = 2;
    /**
     * 头像上传失败，请检查网络
     */
    public static final int UPLOAD_NONETWORK = 3;

    /**
     * 消息总数
     */
    private int msgTotal;



    /**
     * Maps the four UPLOAD_* codes to a toast and a head reload; only success passes true, which
     * stamps a new avatar URL. The no-argument Handler binds to the looper of the thread that
     * builds this view, so upload callbacks from uploadHeadImage have their toasts and image loads
     * run there.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case UPLOAD_SUCESS:

                    ToastUtils.show(mContext, "上传成功", Toast.LENGTH_SHORT);
                    // true makes getHead rewrite the saved head URL with a fresh time parameter,
                    // so the uploaded picture is loaded from an address that differs from the
                    // earlier one.
                    getHead(true);

                    break;
                case UPLOAD_FAIL:

                    ToastUtils.show(mContext, "上传失败", Toast.LENGTH_SHORT);
                    getHead(false);
                    break;
                case UPLOAD_EMPTY:
                    ToastUtils.show(mContext, "头像不存在，请重试", Toast.LENGTH_SHORT);
                    getHead(false);
                    break;
                case UPLOAD_NONETWORK:
                    ToastUtils.show(mContext, "头像上传失败，请检查网络", Toast.LENGTH_SHORT);
                    getHead(false);
                    break;

            }
        }
    };


    /**
     * Login-state event from the bus. On login it refreshes the cached state and the name; on
     * logout it restores the default avatar and the login prompt and hides the subscribe count,
     * the same reset onResume does for a missing session. Annotated without a thread mode, so
     * EventBus runs it on the posting thread.
     */
    @Subscribe
    public void onEvent(LoginMessageEvent loginMessageEvent) {
        if (!loginMessageEvent.isLoginOut()) {
            // A non-logout event still does nothing unless AccountUtils reports a current login,
            // so this branch fills loginAccount only while a login exists.
            if (AccountUtils.isLogin()) {
                isLogin = true;
                loginAccount = AccountUtils.getLoginAccount();
                getUserInfo();
            }
        } else {
            iv_author_image.setImageResource(R.mipmap.personal_home_avatar_default1);
            isLogin = false;
            tv_author_name.setText("点击登录");
            textPaint.setFakeBoldText(false);
            rt_info_subcrible_num.setVisibility(View.GONE);
            tv_bgSubscribleRedCircle.setVisibility(View.GONE);
        }
    }


    /**
     * 初始化
     */
    public InfoCenterView(Context context, Activity activity) {
        super(context, activity);
        // This registers once in the constructor, so both @Subscribe methods receive events from
        // the default bus until onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * Balances the constructor's register call; without it the default bus keeps a reference to
     * this view and keeps delivering events to it.
     */
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * 找到UI控件
     */
    @Override
    public void findViewById() {
        // The layout is inflated before the lookups below run. setListener and init dereference
        // the fields set here, so this method has to run before them.
        view = View.inflate(mContext, R.layout.activity_info_center, null);
        // 积分商城
        llayout_scoreShop = (LinearLayout) findViewById(R.id.llayout_scoreShop);
        iv_centerLogo = (ImageView) findViewById(R.id.iv_centerLogo);
        tv_score = (TextView) findViewById(R.id.tv_score);
        tv_author_name = (TextView) findViewById(R.id.tv_author_name);
        iv_author_image = (RoundImageView) findViewById(R.id.iv_author_image);
        rt_info_subcrible = (RelativeLayout) findViewById(R.id.rlayout_subscribe);
        rt_info_subcrible_num = (TextView) findViewById(R.id.tv_subscribeNum);
        tv_bgSubscribleRedCircle = (TextView) findViewById(R.id.tv_bgSubscribeRedCircle);
        rlayout_news = (RelativeLayout) findViewById(R.id.rlayout_news);
        tv_newsNum = (TextView) findViewById(R.id.tv_newsNum);
        tv_bgNewsRedCircle = (TextView) findViewById(R.id.tv_bgNewsRedCircle);
        rt_info_collection = (RelativeLayout) findViewById(R.id.rt_info_collection);
        tv_info_setting = (ImageView) findViewById(R.id.tv_info_setting);
        scl_info = (ScrollView) findViewById(R.id.scl_info);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        rl_ad1 = (RelativeLayout) findViewById(R.id.rl_ad1);
        tv_ad1 = (TextView) findViewById(R.id.tv_ad1);
        iv_ad1 = (ImageView) findViewById(R.id.iv_ad1);
        rlayout_productList = (RelativeLayout) findViewById(R.id.rlayout_productList);
    }

    /**
     * 设置监听
     */
    @Override
    public void setListener() {
        // Each of these ten views has a matching id case in onClick; a view added here needs a
        // case there as well.
        iv_author_image.setOnClickListener(this);
        tv_author_name.setOnClickListener(this);
        rt_info_subcrible.setOnClickListener(this);
        rt_info_collection.setOnClickListener(this);
        tv_info_setting.setOnClickListener(this);
        rl_ad1.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        rlayout_news.setOnClickListener(this);
        rlayout_productList.setOnClickListener(this);
        llayout_scoreShop.setOnClickListener(this);
    }

    /**
     * 初始化加载数据
     */
    @Override
    public void init() {

        // Both requests are asynchronous and getAdData is issued first, so its empty-list fallback
        // reads whatever getStartPage stored earlier, possibly on a previous launch, rather than
        // the result of this call.
        getAdData();
        getStartPage();

        // false keeps any saved head URL and only fills one in when none is stored; nothing
        // happens while logged out.
        getHead(false);
        textPaint = tv_author_name.getPaint();
    }

    /**
     * Fetches the start-page config with FORCE_NETWORK and keeps only its user-center part,
     * writing its imageUrl and url into the userCenter preferences or clearing them; getAdData
     * reads them back when it has no ads. A null response, an empty body, a parse error or a
     * failure leaves the stored values as they were.
     */
    private void getStartPage() {
        HttpManager.getInstance().asyncRequest(Urls.STARTPAGE, new HttpManager.RequestCallBack() {
            @Override
            public void onReceiveResponse(HttpManager.PCResponse pcResponse) {
                try {
                    if (pcResponse != null) {

                        String jsonString = pcResponse.getResponse();
                        if (TextUtils.isEmpty(jsonString)) {
                            return;
                        }
                        // Parsing into a JSONObject and then back to a string checks that the body
                        // is JSON before JSONHelper maps it; a JSONException here ends in the
                        // empty catch.
                        JSONObject js = new JSONObject(jsonString);

                        StartPage page = JSONHelper.getObject(js.toString(), StartPage.class);
                        if (page == null) {
                            return;
                        } else {
                            StartPage.UserCenter userCenter = page.getUserCenter();
                            // Both keys are written only when an image URL exists; a missing image
                            // clears the whole group, so this method does not keep a link without
                            // its picture.
                            if (userCenter != null && !TextUtils.isEmpty(userCenter.getImageUrl())) {
                                // 存储广告信息
                                PreferencesUtils.setPreferences(ChoiceApp.mAppContext, "userCenter", "userCenterImageUrl", userCenter.getImageUrl());
                                PreferencesUtils.setPreferences(ChoiceApp.mAppContext, "userCenter", "userCenterUrl", userCenter.getUrl());
                            } else {
                                // 清除广告信息
                                PreferencesUtils.clearPreference(ChoiceApp.mAppContext, "userCenter");
                            }


                        }
                    }
                } catch (JSONException | RuntimeException e) {

                }
            }

            @Override
            public void onReceiveFailure(Exception e) {
            }
        }, HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.GET, null, null, null);
    }

    /**
     * 获取广告页数据
     */

    private void getAdData() {

        // doInBackground returns null, so onResponse ignores its data argument and parses the raw
        // body itself; exceptions there are only printed.
        HttpManager.getInstance().asyncRequest(Urls.ADVERTISEMENT,
                new RequestCallBackHandler() {
                    @Override
                    public void onFailure(int arg0, Exception arg1) {

                    }

                    @Override
                    public Object doInBackground(
                            HttpManager.PCResponse pcResponse) {
                        return null;
                    }

                    @Override
                    public void onResponse(Object data,
                                           HttpManager.PCResponse pcResponse) {
                        try {
                            if (pcResponse != null) {
                                String jsonString = pcResponse.getResponse();
                                if (jsonString == null || "".equals(jsonString)) {
                                    return;
                                }
                                JSONObject js = new JSONObject(jsonString);
                                // AdUtils turns the JSON into ad entries; a null or empty list
                                // takes the cached user-center branch below.
                                grzxtjEntityList = AdUtils
                                        .getGrzxtjEntity(js);
                                if (grzxtjEntityList != null && grzxtjEntityList.size()>0) {
                                    //设置广告
                                    scl_info.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            scl_info.scrollTo(0, 3000);
                                        }
                                    });
                                    // Lists of one or two entries both show only the first entry;
                                    // three or more match no case, so nothing is bound and
                                    // grzxtjEntity1 and url keep their earlier values.
                                    switch (grzxtjEntityList.size()) {
                                        case 1:
                                        case 2:
                                                grzxtjEntity1 = grzxtjEntityList.get(0);
                                                // tv_ad1 is shown only next to a real big image; an
                                                // entry without one still sets url, so a click on
                                                // the row can still open it.
                                                if (!TextUtils.isEmpty(grzxtjEntity1.getBigImg())) {
                                                    ImageLoader.load(grzxtjEntity1.getBigImg(), iv_ad1, null, null);
                                                    tv_ad1.setVisibility(View.VISIBLE);
                                                }else {
                                                    tv_ad1.setVisibility(View.GONE);
                                                }
                                                url = grzxtjEntity1.getTo_uri();
                                            break;
                                    }
                                }else {
                                    // Fallback when no ads arrive: the image cached by
                                    // getStartPage is loaded, and tv_ad1 stays hidden either way.
                                    String userCenterImageUrl = PreferencesUtils.getPreference(ChoiceApp.mAppContext, "userCenter","userCenterImageUrl", "");
                                    if (!TextUtils.isEmpty(userCenterImageUrl)) {
                                            ImageLoader.load(userCenterImageUrl, iv_ad1, null, null);
                                            tv_ad1.setVisibility(View.GONE);
                                    }else {
                                        // 显示默认图片
                                        tv_ad1.setVisibility(View.GONE);
                                    }

                                    // The empty default means that, when grzxtjEntity1 is also
                                    // null, a click does nothing, because onClick skips an empty
                                    // url.
                                    url = PreferencesUtils.getPreference(ChoiceApp.mAppContext, "userCenter", "userCenterUrl", "");

                                }


                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                },
                HttpManager.RequestType.NETWORK_FIRST,
                HttpManager.RequestMode.GET, null, null, null);
    }

    /**
     * Runs on every return to the screen. It records page analytics and switches the score shop
     * and logo by login state, then either resets to the logged-out look or reloads head, name,
     * score and message counts, and finally reports an ad view for the current first ad.
     */
    @Override
    public void onResume() {
        Mofang.onResume(mActivity, "个人中心");
        // 魔方编码统计----
        Mofang.onExtEvent(mContext,
                4093, "page", "",
                0, null, "", "");
        // ---魔方编码统计----

        CountUtils.incCounterAsyn(2438, "", Count.DEVIEC_ID);
        if (AccountUtils.isLogin()) {
            llayout_scoreShop.setVisibility(View.VISIBLE);
            iv_centerLogo.setVisibility(View.GONE);
        } else {
            iv_centerLogo.setVisibility(View.VISIBLE);
            llayout_scoreShop.setVisibility(View.GONE);
            tv_bgSubscribleRedCircle.setVisibility(View.GONE);
            tv_bgNewsRedCircle.setVisibility(View.GONE);
            tv_newsNum.setVisibility(View.GONE);
        }
        loginAccount = AccountUtils.getLoginAccount();
        // Here an account whose session id is the empty string counts as logged out; this check is
        // what sets isLogin, which onClick uses.
        if (loginAccount == null || "".equals(loginAccount.getSessionId())) {

            iv_author_image.setImageResource(R.mipmap.personal_home_avatar_default1);
            isLogin = false;
            tv_author_name.setText("点击登录");
            textPaint.setFakeBoldText(false);
            rt_info_subcrible_num.setVisibility(View.GONE);
            tv_bgSubscribleRedCircle.setVisibility(View.GONE);
        } else {
            isLogin = true;

            // getHead starts an image load and the next three calls start HTTP requests; each
            // updates its own views when it finishes, in no fixed order.
            getHead(false);
            getUserInfo();
            getScore();
            getAllNews();
        }

        // View counters fire on every resume, once for vc_uri and once for vc3d_uri, each skipped
        // when null, empty or the literal text null.
        if (grzxtjEntity1 != null) {
            String vc = grzxtjEntity1.getVc_uri();
            if (vc != null && !"".equals(vc) && !"null".equals(vc)) {
                AdUtils.incCounterAsyn(vc);
            }
            String vc3d = grzxtjEntity1.getVc3d_uri();
            if (vc3d != null && !"".equals(vc3d) && !"null".equals(vc3d)) {
                AdUtils.incCounterAsyn(vc3d);
            }
        }
    }

    /**
     * Loads the user's score with FORCE_NETWORK, sending the session cookie only when a non-empty
     * session id exists. A null result leaves tv_score unchanged, and both failure overrides only
     * call through to the parent.
     */
    private void getScore() {
        Account account = AccountUtils.getLoginAccount();
        Map<String, String> heads = new HashMap<>();
        if (account != null&&!TextUtils.isEmpty(account.getSessionId())) {
            heads.put("Cookie", Config.COMMON_SESSION_ID + "=" + account.getSessionId());
        }

        HttpJsonToData.getT(Urls.SCORE_INDEX, ScoreShop.class, HttpManager.RequestType.FORCE_NETWORK, "", heads, null, new HttpJsonToData.HttpCallBack<ScoreShop>() {
            @Override
            public void onSuccess(ScoreShop scoreShop) {
                super.onSuccess(scoreShop);
                if (scoreShop != null) {
                    int score = scoreShop.getScore();
                    tv_score.setText(score + "");
                    scoreShopUrl = scoreShop.getUrl();
                }
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
            }
        });
    }

    /**
     * Closes the settings popup, if open, before the screen pauses.
     */
    @Override
    public void onPause() {
        Mofang.onPause(mActivity);
        if (settingPopupWindow != null && settingPopupWindow.isShowing()) {
            settingPopupWindow.dismiss();
        }
    }

    /**
     * 直接处理监听事件
     */
    @Override
    public void onClick(View view) {
        // One bundle is built per click; the login branches put the target activity in it under
        // class, and the news branch may put msgTotal in it.
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.tv_author_name:
            case R.id.iv_author_image:
                CountUtils.incCounterAsyn(2440, "",
                        Count.DEVIEC_ID);
                // 魔方编码统计----
                Mofang.onExtEvent(mContext,
                        5163, "event", "",
                        0, null, "", "");
                // ---魔方编码统计----

                if (!isLogin) {
                    // 【魔方统计】【登录注册】不同入口登录-【未登录】个人中心主页-点击用户头像
                    Mofang.onEvent(mActivity,
                            "不同入口登录",
                            "【未登录】个人中心主页-点击用户头像");
                    // 【魔方统计】【登录注册】注册/登录页面入口-【未登录】个人中心主页
                    Mofang.onEvent(mActivity, "注册/登录页面入口",
                            "【未登录】个人中心主页");
                    IntentUtils.startActivity(mActivity, LoginActivity.class);

                } else {
                    IntentUtils.startActivity(mActivity, PersonalInfoActivity.class);
                }
                break;
            case R.id.iv_close:
                // Closing is left to the host activity's back handling.
                mActivity.onBackPressed();
                break;
            case R.id.tv_info_setting:
                CountUtils.incCounterAsyn(2444, "",
                        Count.DEVIEC_ID);
                // ---魔方编码统计----
                Mofang.onExtEvent(mContext,
                        5167, "event",
                        "", 0, null, "", "");
                // ---魔方编码统计----

                IntentUtils.startActivity(mContext, SettingActivity.class);

                break;
            case R.id.llayout_scoreShop:// 积分商城
                Mofang.onExtEvent(mActivity, 5723,
                        "event", "", 0, null, "", "");
                IntentUtils.startActivity(mActivity, TaskListActivity.class);
                break;
            case R.id.rlayout_subscribe:
                CountUtils.incCounterAsyn(2442, "",
                        Count.DEVIEC_ID);
                // 魔方编码统计----
                Mofang.onExtEvent(mContext,
                        5165, "event",
                        "", 0, null, "", "");
                // ---魔方编码统计----

                if (!isLogin) {
                    // Each login-gated entry that sets this static writes its own value, 106 here
                    // and 105 for collections; the news and product-list branches leave it
                    // unchanged.
                    Config.DIFFER_LOGIN_SUCCESS = 106;
                    // 【魔方统计】【登录注册】注册/登录页面入口-【未登录】个人中心主页
                    Mofang.onEvent(mActivity, "注册/登录页面入口",
                            "【未登录】个人中心主页");
                    // 【魔方统计】【登录注册】不同入口登录-【未登录】个人中心主页-点击我的订阅
                    Mofang.onEvent(mActivity,
                            "不同入口登录",
                            "【未登录】个人中心主页-点击我的订阅");
                    // The target activity travels to LoginActivity under class, and the request
                    // code INFO_SUBSCRIBE returns through the host activity's result callback.
                    bundle.putSerializable("class", SubscribleActivity.class);
                    IntentUtils.startActivityForResult(mActivity,
                            LoginActivity.class, bundle,
                            INFO_SUBSCRIBE);
                } else {
                    Bundle bundle2 = new Bundle();
                    // hasNews mirrors whether the subscribe count label is visible, which
                    // getAllNews switches on only when subCount is above zero.
                    bundle2.putBoolean("hasNews",
                            rt_info_subcrible_num.getVisibility() == View.VISIBLE ? true : false);
                    IntentUtils.startActivity(mContext,
                            SubscribleActivity.class, bundle2);
                }

                break;
            case R.id.rt_info_collection:
                CountUtils.incCounterAsyn(2441, "",
                        Count.DEVIEC_ID);
                // 魔方编码统计----
                Mofang.onExtEvent(mContext,
                        5164, "event",
                        "", 0, null, "", "");
                // ---魔方编码统计----

                if (!isLogin) {
                    Config.DIFFER_LOGIN_SUCCESS = 105;
                    bundle.putSerializable("class", CollectionActivity.class);
                    // Here the login screen is started before the analytics events, the reverse of
                    // the subscribe branch; the events still fire because startActivityForResult
                    // returns at once.
                    IntentUtils.startActivityForResult(mActivity,
                            LoginActivity.class, bundle,
                            INFO_COLLECT);
                    // 【魔方统计】【登录注册】注册/登录页面入口-【未登录】个人中心主页
                    Mofang.onEvent(mActivity, "注册/登录页面入口",
                            "【未登录】个人中心主页");
                    // 【魔方统计】【登录注册】不同入口登录-【未登录】个人中心主页-点击我的收藏
                    Mofang.onEvent(mActivity,
                            "不同入口登录",
                            "【未登录】个人中心主页-点击我的收藏");
                } else {
                    IntentUtils.startActivity(mContext,
                            CollectionActivity.class);
                }

                break;
            case R.id.rlayout_news:
                // 个人中心-消息

                if (!isLogin) {
                    bundle.putSerializable("class", UserMessageActivity.class);
                    IntentUtils.startActivityForResult(mActivity,
                            LoginActivity.class, bundle,
                            INFO_NEWS_LIST);
                } else {
                    // Only msgTotal is passed, not the system count that the badge adds to it; a
                    // value of zero or less leaves the key out.
                    if (msgTotal > 0) {
                        bundle.putInt("msgTotal", msgTotal);
                    }
                    IntentUtils.startActivity(mContext,
                            UserMessageActivity.class, bundle);
                }

                break;
            case R.id.rlayout_productList:
                CountUtils.incCounterAsyn(5470, "",
                        Env.DEVIEC_ID);
                // 魔方编码统计----
                Mofang.onExtEvent(mContext,
                        5475, "event",
                        "", 0, null, "", "");
                // ---魔方编码统计----

                if (!isLogin) {
                    bundle.putSerializable("class",
                            InventoryListActivity.class);
                    IntentUtils.startActivityForResult(mActivity,
                            LoginActivity.class, bundle,
                            INFO_PRODUCT_LIST);
                } else {
                    IntentUtils.startActivity(mContext,
                            InventoryListActivity.class);
                }
                break;
            case R.id.rl_ad1:// 第一条广告位
                // With a first ad, click counters for cc_uri and cc3d_uri fire under the same
                // null, empty and literal-null rule as the view counters, and then its to_uri
                // opens; without one, the cached url opens if it is non-empty. The click-task
                // upload after this block runs in every case, even when nothing opens.
                if (grzxtjEntity1 != null) {
                    String cc1 = grzxtjEntity1.getCc_uri();
                    if (cc1 != null && !"".equals(cc1) && !"null".equals(cc1)) {
                        AdUtils.incCounterAsyn(cc1);
                    }
                    String cc3d2 = grzxtjEntity1.getCc3d_uri();
                    if (cc3d2 != null && !"".equals(cc3d2) && !"null".equals(cc3d2)) {
                        AdUtils.incCounterAsyn(cc3d2);
                    }
                    URIUtils.dispatchByUrl(mActivity, null, grzxtjEntity1.getTo_uri());
                } else {
                    if (!android.text.TextUtils.isEmpty(url)) {
                        URIUtils.dispatchByUrl(mActivity, null, url);
                    }
                }
                //上传任务
                UploadTaskUtils.uploadClickADTask(mActivity);
                break;
        }
    }

    /**
     * Reports an on-screen navigation bar only when the device has neither a permanent menu key
     * nor a hardware back key; either key returns false. It is static and needs only a Context.
     */
    public static boolean checkDeviceHasNavigationBar(Context activity) {
        boolean hasMenuKey = ViewConfiguration.get(activity)
                .hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap
                .deviceHasKey(KeyEvent.KEYCODE_BACK);
        if (hasMenuKey || hasBackKey) {
            return false;
        }
        return true;
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo() {

        // When logged out it only clears bold and returns, before touching loginAccount; from here
        // on loginAccount must already be set.
        if (!AccountUtils.isLogin()) {
            textPaint.setFakeBoldText(false);
            return;
        }

        // Shows a local name at once: the nickname, else the username, else 网友 followed by the
        // user id, so id 123 gives 网友123; the request below may replace it.
        String nickname = loginAccount.getNickname();

        if (nickname == null || "".equals(nickname)) {
            nickname = loginAccount.getUsername();
        }

        if (nickname == null || "".equals(nickname)) {
            tv_author_name.setText("网友" + loginAccount.getUserId());
        } else {
            tv_author_name.setText(nickname);
        }
        // 加粗
        textPaint.setFakeBoldText(true);
        Map<String, String> headersMap = new HashMap<String, String>();
        headersMap.put("Cookie", Config.COMMON_SESSION_ID + "="
                + loginAccount.getSessionId());
        Map<String, String> bodyMap = new HashMap<String, String>();
        HttpManager
                .getInstance()
                .asyncRequest(
                        Urls.ACCOUNT_GET_USER_INFO_URL,
                        new HttpResponseHandler() {
                            @Override
                            public void onException(Exception e) {

                            }

                            @Override
                            public void onSuccess(HttpManager.PCResponse response) {
                                try {
                                    if (mContext != null) {
                                        // status 0 marks success; optInt also returns 0 when the
                                        // key is missing.
                                        JSONObject js = new JSONObject(response
                                                .getResponse());
                                        int status = js.optInt("status");
                                        if (status == 0) {
                                            JSONObject dataObj = js
                                                    .getJSONObject("data");
                                            String nickname = dataObj
                                                    .optString("nickName");
                                            // optString returns an empty string for a missing
                                            // nickName, which takes the username fallback; only a
                                            // non-empty server nickname is written back into the
                                            // account and saved.
                                            if ("".equals(nickname)) {
                                                nickname = loginAccount
                                                        .getUsername();
                                                if ("".equals(nickname)) {
                                                    tv_author_name.setText("网友"
                                                            + loginAccount
                                                            .getUserId());
                                                } else {
                                                    tv_author_name
                                                            .setText(nickname);
                                                }
                                            } else {
                                                tv_author_name.setText(nickname);
                                                loginAccount
                                                        .setNickname(nickname);
                                                AccountUtils
                                                        .saveAccount(loginAccount);
                                            }
                                            textPaint.setFakeBoldText(true);
                                            // 加粗
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                        }, HttpManager.RequestType.FORCE_NETWORK,
                        HttpManager.RequestMode.GET, "", headersMap, bodyMap);
    }

    /**
     * 获取所有信息的条目
     */
    private void getAllNews() {
        // One pooled Message with what 256 is filled and posted on the default bus, never sent
        // through a Handler. obj is the Integer subCount on status 0 and the String -1 otherwise,
        // so subscribers must accept both types. Nothing is posted when mContext is null or when
        // parsing throws.
        final Message message = Message.obtain();
        message.what = 256;

        Map<String, String> headersMap = new HashMap<String, String>();
        headersMap.put("Cookie", Config.COMMON_SESSION_ID + "="
                + loginAccount.getSessionId());
        Map<String, String> bodyMap = new HashMap<String, String>();
        // Dots are stripped from the app version, so 5.2.1 is sent as 521.
        String ver = Env.versionName.replace(".", "");
        bodyMap.put("ver", ver);

        HttpManager
                .getInstance()
                .asyncRequest(
                        Urls.GET_MSG_COUNT,
                        new HttpResponseHandler() {

                            @Override
                            public void onException(Exception e) {
                                // Failure paths post -1 and hide the subscribe count through
                                // View.post, which runs the hiding on the label's UI thread.
                                if (mContext != null) {
                                    message.obj = "-1";
                                    EventBus.getDefault().post(message);
                                    rt_info_subcrible_num
                                            .post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    rt_info_subcrible_num
                                                            .setVisibility(View.GONE);
                                                    tv_bgSubscribleRedCircle
                                                            .setVisibility(View.GONE);
                                                }
                                            });
                                }
                            }

                            @Override
                            public void onSuccess(HttpManager.PCResponse response) {
                                try {
                                    if (mContext != null) {
                                        JSONObject js = new JSONObject(response
                                                .getResponse());
                                        // Here a missing status defaults to -1 and takes the
                                        // failure branch.
                                        int status = js.optInt("status", -1);
                                        if (status == 0) {

                                            int subCount = js
                                                    .optInt("subCount");
                                            message.obj = subCount;
                                            EventBus.getDefault().post(message);
                                            if (subCount > 0) {
                                                rt_info_subcrible_num
                                                        .setVisibility(View.VISIBLE);
                                                tv_bgSubscribleRedCircle
                                                        .setVisibility(View.VISIBLE);// 红点提示
                                                // The subscribe count is capped in its label: 150
                                                // shows （99+） and 7 shows （7）.
                                                if (subCount > 99) {
                                                    rt_info_subcrible_num
                                                            .setText("（99+）");
                                                } else {
                                                    rt_info_subcrible_num
                                                            .setText("（"
                                                                    + subCount
                                                                    + "）");
                                                }

                                            } else {
                                                rt_info_subcrible_num
                                                        .setVisibility(View.GONE);
                                                tv_bgSubscribleRedCircle
                                                        .setVisibility(View.GONE);
                                            }

                                            // msgTotal is kept for onClick, while the badge shows
                                            // its sum with sysTotal: 60 + 45 = 105 shows （99+） and
                                            // 3 + 4 shows （7）.
                                            msgTotal = js.optInt("msgTotal");
                                            int sysTotal = js.optInt("sysTotal");
                                            int newsCount = msgTotal + sysTotal;
                                            if (newsCount > 0) {
                                                tv_newsNum
                                                        .setVisibility(View.VISIBLE);
                                                tv_bgNewsRedCircle
                                                        .setVisibility(View.VISIBLE);// 红点提示
                                                if (newsCount > 99) {
                                                    tv_newsNum
                                                            .setText("（99+）");
                                                } else {
                                                    tv_newsNum
                                                            .setText("（"
                                                                    + newsCount
                                                                    + "）");
                                                }
                                            } else {
                                                tv_newsNum
                                                        .setVisibility(View.GONE);
                                                tv_bgNewsRedCircle
                                                        .setVisibility(View.GONE);
                                            }

                                        } else {
                                            // A nonzero status hides only the subscribe count; the
                                            // news badge keeps its last state.
                                            message.obj = "-1";
                                            EventBus.getDefault().post(message);
                                            rt_info_subcrible_num
                                                    .setVisibility(View.GONE);
                                            tv_bgSubscribleRedCircle
                                                    .setVisibility(View.GONE);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onReceiveFailure(Exception e) {
                                // Repeats the handling in onException, so both failure callbacks
                                // give the same -1 post and hidden count.
                                super.onReceiveFailure(e);
                                if (mContext != null) {
                                    message.obj = "-1";
                                    EventBus.getDefault().post(message);
                                    rt_info_subcrible_num
                                            .post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    rt_info_subcrible_num
                                                            .setVisibility(View.GONE);
                                                    tv_bgSubscribleRedCircle
                                                            .setVisibility(View.GONE);
                                                }
                                            });
                                }
                            }

                        }, HttpManager.RequestType.FORCE_NETWORK,
                        HttpManager.RequestMode.GET, "", headersMap, bodyMap);
    }

    /**
     * Does nothing while logged out. While logged in, it reloads the saved account and loads its
     * head URL, with the small default avatar as both placeholder and error image. A blank stored
     * URL is filled in and saved; isChange overwrites the URL even when one is present.
     */
    private void getHead(boolean isChange) {
        if (AccountUtils.isLogin()) {
            loginAccount = AccountUtils.getLoginAccount();
            // 保存头像地址
            if ("".equals(loginAccount.getHeadUrl())) {
                // Appends the current milliseconds as time, so URLs generated at different moments
                // differ.
                loginAccount.setHeadUrl(getAvatarUrl() + "?time="
                        + System.currentTimeMillis());
                AccountUtils.saveAccount(loginAccount);
            }

            // 上传头像，设置的新头像
            if (isChange) {
                loginAccount.setHeadUrl(getAvatarUrl() + "?time="
                        + System.currentTimeMillis());
                AccountUtils.saveAccount(loginAccount);

            }

            ImageLoader.load(loginAccount.getHeadUrl(), iv_author_image,
                    R.mipmap.iv_person_head_default_small, R.mipmap.iv_person_head_default_small, null);
        }
    }

    /**
     * Joins the avatar base URL, the user id as split by StringUtils.divisionByP with 2 and a
     * slash, the id again and a 100x100 suffix: id u gives base + split + /u_100x100.
     */
    private String getAvatarUrl() {
        String beginUrl = Urls.PRE_ACCOUNT_HEAR_URL;
        String uid = AccountUtils.getUserID();
        String temp = StringUtils.divisionByP(uid, 2, "/");
        String endUrl = beginUrl + temp + "/" + uid + "_100x100";
        return endUrl;
    }

    /**
     * 读取裁剪后的图片
     */
    public void readCropImage(final Intent data) {
        // Expects the crop result intent carrying crop_image_uri; a null intent is ignored.
        if (data != null) {
            picuri = data.getParcelableExtra("crop_image_uri");
            Bitmap photo = CropPhotoUtils.getBitmap(mContext, picuri);
            // The drawable is set directly and again through post, so it is applied once more
            // after work already queued on the view.
            final Drawable drawable = new BitmapDrawable(mContext.getResources(), photo);
            iv_author_image.setImageDrawable(drawable);
            iv_author_image.post(new Runnable() {

                @Override
                public void run() {
                    iv_author_image.setImageDrawable(drawable);
                }
            });

            // Uploads only when a URI exists; without one a failure toast appears and the preview
            // stays.
            if (picuri != null) {
                uploadHeadImage(); // 头像上传
            } else {
                ToastUtils.show(mContext, "上传中...失败", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Builds the File from the URI's path part only. The listener turns result codes into Handler
     * messages: success code 0 means uploaded, any other success code means failed, failure code
     * 404 means the file is missing, and any other failure is reported as a network problem.
     */
    private void uploadHeadImage() {
        File pic = new File(picuri.getPath());
        PersonInfoUtil.UploadAvatarListener uploadAvatarListener = new PersonInfoUtil.UploadAvatarListener() {

            @Override
            public void onSuccess(int errorCode) {
                // Both callbacks check mContext and drop the result when it is null, so no message
                // reaches the handler.
                if (mContext != null) {
                    if (errorCode == 0) {
                        handler.sendEmptyMessage(UPLOAD_SUCESS);
                    } else {
                        handler.sendEmptyMessage(UPLOAD_FAIL);
                        Logs.i("msg", "头像上传失败，错误码" + errorCode);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (mContext != null) {
                    if (404 == errorCode) {
                        handler.sendEmptyMessage(UPLOAD_EMPTY);
                    } else {
                        handler.sendEmptyMessage(UPLOAD_NONETWORK);
                        Logs.i("msg", "头像上传失败，错误码" + errorCode);
                    }

                }
            }

        };
        PersonInfoUtil.uploadUserAvatar(mContext, pic, uploadAvatarListener);
    }

    /**
     * 启动裁剪
     */
    public void startPhotoCrop(Uri imageUri, String path2, int requestCode) {
        // 切图前预处理
        CropPhotoUtils.preCrop(mActivity, imageUri, path2);
        // Starts the crop screen by a custom action string, passing the source as image_uri, the
        // output folder as path and crop_avatar as the file name; the result returns to the host
        // activity under requestCode, and readCropImage reads crop_image_uri from such a result.
        Intent cropIntent = new Intent("android.intent.action.CROP_CHOICE");// 头像切图地址
        cropIntent.putExtra("image_uri", imageUri);

        // mkdir creates only the last folder level; if the parent is missing it returns false and
        // the crop still starts.
        if (!Env.userAvatar.exists()) {
            Env.userAvatar.mkdir();
        }
        cropIntent.putExtra("path",
                Env.userAvatar.getPath());
        cropIntent.putExtra("name", "crop_avatar");
        mActivity.startActivityForResult(cropIntent, requestCode);
    }

    /**
     * 读取本地相册照片
     */
    public void readLocalImage(Intent data) {
        isChangAvatar = true;
        if (data != null) {
            // Gallery results carry the picture in the intent data; a null URI skips the crop.
            Uri originalUri = data.getData();
            if (originalUri != null) {
                startPhotoCrop(originalUri, null, CropPhotoUtils.PIC_REQUEST_CROP);
            }
        }
    }

    @Subscribe
    public void onEventMainThread(final MessageEvent messageEvent) {
        boolean readPrivateMessage = messageEvent.isReadPrivateMessage();
        boolean readSystemMessage = messageEvent.isReadSystemMessage();
        if (readPrivateMessage && readSystemMessage) {
            tv_bgNewsRedCircle.setVisibility(View.GONE);
            tv_newsNum.setVisibility(View.GONE);
        } else {
            tv_newsNum.setVisibility(View.VISIBLE);
            tv_bgNewsRedCircle.setVisibility(View.VISIBLE);// 红点提示
        }
    }


}
