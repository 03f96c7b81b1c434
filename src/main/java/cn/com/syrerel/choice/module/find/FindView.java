/*
 * Shows a paged, pull-to-refresh list of specials under a header with three featured specials and
 * a "my subscriptions" entry with an update badge. The Android view lifecycle calls findViewById
 * first, which inflates the layout and header, then setListener and init; init builds the adapter
 * and loads page 1. loadData picks the page number and cache mode, getData posts the request, and
 * its callback either replaces or appends to mSpecialList, rebuilds the header on first-page loads
 * and notifies mFindAdapter. The badge count arrives through EventBus in onEvent, is kept in
 * updateNum and is passed on when the entry is clicked.
 */
package cn.com.syrerel.choice.module.find;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.pc.framwork.module.imageloader.ImageLoaderConfig;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseImgView;
import cn.com.syrerel.choice.config.Count;
import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.http.HttpJsonToData;
import cn.com.syrerel.choice.model.HotSpecialEntity;
import cn.com.syrerel.choice.model.SpecialIndex;
import cn.com.syrerel.choice.model.SpecialListEntity;
import cn.com.syrerel.choice.module.home.HomeView;
import cn.com.syrerel.choice.module.infocenter.subscribe.SubscribleActivity;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FindView extends BaseImgView implements PullToRefreshListView.PullAndRefreshListViewListener, View.OnClickListener {

    private View mTopView;
    private ImageView iv_img1, iv_img2, iv_img3;
    private TextView tv_name, tv_enname, tv_total, tv_totalnum, tv_secondname1, tv_secondname2,
            tv_secondname3, tv_articlecount1, tv_articlecount2, tv_articlecount3, tv_fellowcount1,
            tv_fellowcount2, tv_fellowcount3, txtView;
    private RelativeLayout rl_special1, rl_special2, rl_special3, rl_special1_top, rl_mysub;
    public PullToRefreshListView mListView;

    private List<HotSpecialEntity> mHotSpecial;   //头部
    private List<SpecialListEntity> mSpecialList;

    /**
     * These sizes are computed once, at construction, from Env.screenWidth, so the screen width
     * must be known before a FindView is created. With integer division, a width of 1080 gives
     * height_big 1080*17/30 = 612 and height_small 540.
     */
    private int width = Env.screenWidth; //宽
    private int height_big = width * 17 / 30;//big高
    private int height_small = width / 2;//small高


    private FindAdapter mFindAdapter;
    /**
     * Records the mode of the latest request so the shared callback knows whether to append or
     * replace. A second request started before the first returns overwrites it.
     */
    private Boolean isLoadMore = false;

    /**
     * 1-based page index. It is set to 1 for refreshes, raised before each load-more and lowered
     * again when a load-more fails.
     */
    private int mPageNo = 1;
    private FrameLayout app_empty_exception_fl, app_empty_nodatas_one_fl;
    private ImageView app_empty_exception, app_empty_nodatas_one;
    private HomeView mHomeView;

    public FindView() {
    }

    /**
     * Registering with EventBus is what lets onEvent receive the subscription-count messages.
     * Header images fall back to plain white while loading and on failure.
     */
    public FindView(Context context, Activity activity, HomeView homeView) {
        super(context, activity);
        EventBus.getDefault().register(this);
        ImageLoaderConfig.Builder builder = new ImageLoaderConfig.Builder();
        builder.setImageDefault(R.color.white);
        builder.setImageOnFail(R.color.white);
        imageLoaderConfig = builder.build();

        mHomeView = homeView;

    }

    @Override
    public void findViewById() {
        view = View.inflate(mContext, R.layout.view_find, null);
        txtView = (TextView) findViewById(R.id.txtView);
        mListView = (PullToRefreshListView) findViewById(R.id.plv_find);
        mTopView = View.inflate(mContext, R.layout.view_find_listtop, null);

        tv_name = (TextView) mTopView.findViewById(R.id.tv_activityTitle);
        tv_enname = (TextView) mTopView.findViewById(R.id.tv_enname);
        tv_total = (TextView) mTopView.findViewById(R.id.tv_total);
        tv_totalnum = (TextView) mTopView.findViewById(R.id.tv_totalnum);
        tv_secondname1 = (TextView) mTopView.findViewById(R.id.tv_secondname1);
        tv_secondname2 = (TextView) mTopView.findViewById(R.id.tv_secondname2);
        tv_secondname3 = (TextView) mTopView.findViewById(R.id.tv_secondname3);
        tv_articlecount1 = (TextView) mTopView.findViewById(R.id.tv_articlecount1);
        tv_articlecount2 = (TextView) mTopView.findViewById(R.id.tv_articlecount2);
        tv_articlecount3 = (TextView) mTopView.findViewById(R.id.tv_articlecount3);
        tv_fellowcount1 = (TextView) mTopView.findViewById(R.id.tv_fellowcount1);
        tv_fellowcount2 = (TextView) mTopView.findViewById(R.id.tv_fellowcount2);
        tv_fellowcount3 = (TextView) mTopView.findViewById(R.id.tv_fellowcount3);

        iv_img1 = (ImageView) mTopView.findViewById(R.id.iv_img1);
        iv_img2 = (ImageView) mTopView.findViewById(R.id.iv_img2);
        iv_img3 = (ImageView) mTopView.findViewById(R.id.iv_img3);

        rl_special1 = (RelativeLayout) mTopView.findViewById(R.id.rl_special1);
        rl_special2 = (RelativeLayout) mTopView.findViewById(R.id.rl_special2);
        rl_special3 = (RelativeLayout) mTopView.findViewById(R.id.rl_special3);
        rl_mysub = (RelativeLayout) mTopView.findViewById(R.id.rl_mysub);
        rl_special1_top = (RelativeLayout) mTopView.findViewById(R.id.rl_special1_top);

        // The three featured blocks stay hidden until setHeadView receives at least three hot
        // specials.
        rl_special1.setVisibility(View.GONE);
        rl_special2.setVisibility(View.GONE);
        rl_special3.setVisibility(View.GONE);
        rl_special1_top.setVisibility(View.GONE);

        mListView.addHeaderView(mTopView);

        //错误界面
        app_empty_exception_fl = (FrameLayout) findViewById(R.id.app_empty_exception_fl);
        app_empty_exception = (ImageView) findViewById(R.id.iv_network_error);
        //"暂无数据"界面
        app_empty_nodatas_one_fl = (FrameLayout) findViewById(R.id.app_empty_nodatas_one_fl);
        app_empty_nodatas_one = (ImageView) findViewById(R.id.iv_noData);
    }

    @Override
    public void setListener() {
        mListView.setPullAndRefreshListViewListener(this);
        rl_mysub.setOnClickListener(this);
        // Retry from the network-error screen hides both empty views, shows the list again and
        // triggers showHeaderAndRefresh on it.
        app_empty_exception.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteEmptyView();
                mListView.setVisibility(View.VISIBLE);

                mListView.showHeaderAndRefresh();
            }
        });
    }


    /**
     * 删除错误界面
     */
    private void deleteEmptyView() {
        app_empty_exception_fl.setVisibility(View.GONE);
        app_empty_nodatas_one_fl.setVisibility(View.GONE);
    }

    @Override
    public void init() {
        mSpecialList = new ArrayList<>();

        mFindAdapter = new FindAdapter(mContext);
        mFindAdapter.setData(mSpecialList);

        mListView.setTimeTag("FindView");
        // 设置手动上拉加载和下拉刷新
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.getmFooterView().setText("正在努力加载…");
        mListView.setAdapter(mFindAdapter);
        rl_mysub.setVisibility(View.GONE);//"我的订阅"初始化隐藏,待收到更新数再显示
        // The first load asks for page 1 in CACHE_FIRST mode, so cached data can appear before any
        // network reply.
        loadData(false, false);
    }

    /**
     * Only messages with what 256 are handled. obj is parsed as an int, so non-numeric text throws
     * NumberFormatException. A negative count hides the entry, zero shows it without a badge, and
     * a positive count shows the badge capped at two digits: 42 shows "42", 150 shows "99+".
     */
    @Subscribe
    public void onEvent(Message message) {
        switch (message.what) {
            case 256:
                String numStr = message.obj.toString();
                if (!TextUtils.isEmpty(numStr)) {
                    updateNum = Integer.valueOf(numStr);
                    if (updateNum < 0) {
                        rl_mysub.setVisibility(View.GONE);
                    } else if (updateNum == 0) {
                        rl_mysub.setVisibility(View.VISIBLE);
                        tv_totalnum.setVisibility(View.GONE);
                    } else if (updateNum > 0) {
                        rl_mysub.setVisibility(View.VISIBLE);
                        tv_totalnum.setVisibility(View.VISIBLE);
                        if (updateNum > 99) {
                            tv_totalnum.setText("99+");
                        } else {
                            tv_totalnum.setText(String.valueOf(updateNum));
                        }
                    }
                }
                break;
        }
    }

    /**
     * isRefresh selects FORCE_NETWORK, otherwise CACHE_FIRST. A load-more advances the page, so
     * two load-mores after a refresh request page 3, while any non-load-more resets to page 1.
     */
    protected void loadData(boolean isLoadMore, boolean isRefresh) {
        this.isLoadMore = isLoadMore;
        HttpManager.RequestType requestType = HttpManager.RequestType.CACHE_FIRST;
        if (isRefresh) {
            requestType = HttpManager.RequestType.FORCE_NETWORK;
        } else {
            requestType = HttpManager.RequestType.CACHE_FIRST;
        }
        if (!isLoadMore) {
            mPageNo = 1;
            getData(requestType);
        } else {
            mPageNo = mPageNo + 1;
            getData(requestType);
        }
    }

    /**
     * Each request sends the current mPageNo with a fixed page size of 10, and the reply is parsed
     * into SpecialIndex.
     */
    private void getData(HttpManager.RequestType requestType) {
        Map<String, String> bodyMap = new HashMap<String, String>();
        bodyMap.put("pageNo", String.valueOf(mPageNo));
        bodyMap.put("pageSize", "10");

        HttpJsonToData.getT(Urls.FINDINDEX, SpecialIndex.class, requestType, "", null, bodyMap,
                new HttpJsonToData.HttpCallBack<SpecialIndex>() {
                    @Override
                    public void onSuccess(SpecialIndex specialIndex) {
                        super.onSuccess(specialIndex);
                        // Once mContext is null the callbacks return early and leave the list
                        // untouched.
                        if (mContext == null) {
                            return;
                        }

                        if (specialIndex != null && specialIndex.getData() != null) {

                            // mHotSpecial is replaced on every successful reply, but the header is
                            // only rebuilt from it on first-page loads.
                            mHotSpecial = specialIndex.getData().getHotSpecial();
                            List<SpecialListEntity> mSpecialListTemp = specialIndex.getData().getSpecialList();

                            // 上拉加载更多
                            if (isLoadMore) {
                                // An empty load-more page shows a toast and turns load-more off.
                                // Only onRefresh turns it back on.
                                if (mSpecialListTemp != null && mSpecialListTemp.size() != 0) {
                                    mSpecialList.addAll(mSpecialListTemp);
                                } else {
                                    ToastUtils.show(mContext, "没有更多数据了", Toast.LENGTH_SHORT);
                                    deleteEmptyView();
                                    mListView.setPullLoadEnable(false);
                                }
                                mListView.stopLoadMore();
                            } else {
                                setHeadView(mHotSpecial);
                                // 下拉刷新
                                if (mSpecialListTemp != null && mSpecialListTemp.size() != 0) {
                                    // The list is cleared only when the new first page has items.
                                    // An empty first page keeps the old items and sets the "no
                                    // data" view as the list's empty view.
                                    mSpecialList.clear();
                                    mSpecialList.addAll(mSpecialListTemp);
                                    deleteEmptyView();

                                } else {
                                    mListView
                                            .setEmptyView(app_empty_nodatas_one_fl);
                                }
                                mListView.stopRefresh(true);


                            }
                            // This runs for both modes, but only when the reply and its data are
                            // non-null.
                            mFindAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(String content) {
                        super.onFailure(content);
                        if (mContext == null) {
                            return;
                        }
                        // Rolling the page back means the next load-more asks for the same page
                        // again. For example, if page 3 fails, mPageNo returns to 2 and the next
                        // load-more retries page 3. This path shows no error view.
                        if (isLoadMore) {
                            mPageNo = mPageNo - 1;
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
                        //网络不可用界面
                        mListView
                                .setEmptyView(app_empty_exception_fl);

                        if (isLoadMore) {
                            mPageNo = mPageNo - 1;
                            mListView.stopLoadMore();
                        } else {
                            mListView.stopRefresh(true);
                        }
                    }
                });

    }

    /**
     * The last subscription-update count from onEvent, handed to SubscribleActivity when the entry
     * is clicked.
     */
    private int updateNum;

    /**
     * 头部界面
     */
    private void setHeadView(List<HotSpecialEntity> hotSpecial) {
        // A null list and a list of fewer than three items are treated alike: the whole featured
        // area stays hidden rather than being partly filled.
        if (hotSpecial == null) {
            rl_special1.setVisibility(View.GONE);
            rl_special2.setVisibility(View.GONE);
            rl_special3.setVisibility(View.GONE);
            rl_special1_top.setVisibility(View.GONE);
        } else if (hotSpecial.size() < 3) {
            rl_special1.setVisibility(View.GONE);
            rl_special2.setVisibility(View.GONE);
            rl_special3.setVisibility(View.GONE);
            rl_special1_top.setVisibility(View.GONE);
        } else {
            rl_special1.setVisibility(View.VISIBLE);
            rl_special2.setVisibility(View.VISIBLE);
            rl_special3.setVisibility(View.VISIBLE);
            rl_special1_top.setVisibility(View.VISIBLE);

            // 127 on the 0–255 alpha scale draws the images at about half opacity.
            iv_img1.setAlpha(127);
            iv_img2.setAlpha(127);
            iv_img3.setAlpha(127);

            // The first image spans the full width at the 17:30 height, while the second and third
            // are squares of half the width and share one LayoutParams object.
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(width, height_big);
            params1.setMargins(0, 0, 0, 0);
            iv_img1.setLayoutParams(params1);

            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(height_small, height_small);
            params2.setMargins(0, 0, 0, 0);
            iv_img2.setLayoutParams(params2);
            iv_img3.setLayoutParams(params2);
            // This branch is only reached with three or more items, so each nested size check
            // passes and all three blocks are filled.
            if (hotSpecial.size() > 0) {
                HotSpecialEntity hotSpecialEntity1 = hotSpecial.get(0);
                // An empty name leaves the previous text in place rather than blanking it.
                if (!TextUtils.isEmpty(hotSpecialEntity1.getSecondarySpecialName())) {
                    tv_secondname1.setText(hotSpecialEntity1.getSecondarySpecialName());
                }
                setNumText(hotSpecialEntity1.getArticleCount(), hotSpecialEntity1.getFollowCount(), tv_articlecount1, tv_fellowcount1);
                ImageLoader.load(hotSpecialEntity1.getImageUrl(), iv_img1, imageLoaderConfig, null);
                setListener(rl_special1, hotSpecialEntity1.getSecondarySpecialID(), hotSpecialEntity1.getSecondarySpecialName());
                if (hotSpecial.size() > 1) {
                    HotSpecialEntity hotSpecialEntity2 = hotSpecial.get(1);
                    if (!TextUtils.isEmpty(hotSpecialEntity2.getSecondarySpecialName())) {
                        tv_secondname2.setText(hotSpecialEntity2.getSecondarySpecialName());
                    }
                    setNumText(hotSpecialEntity2.getArticleCount(), hotSpecialEntity2.getFollowCount(), tv_articlecount2, tv_fellowcount2);
                    ImageLoader.load(hotSpecialEntity2.getImageUrl(), iv_img2, imageLoaderConfig, null);
                    setListener(rl_special2, hotSpecialEntity2.getSecondarySpecialID(), hotSpecialEntity2.getSecondarySpecialName());
                    if (hotSpecial.size() > 2) {
                        HotSpecialEntity hotSpecialEntity3 = hotSpecial.get(2);
                        if (!TextUtils.isEmpty(hotSpecialEntity3.getSecondarySpecialName())) {
                            tv_secondname3.setText(hotSpecialEntity3.getSecondarySpecialName());
                        }
                        setNumText(hotSpecialEntity3.getArticleCount(), hotSpecialEntity3.getFollowCount(), tv_articlecount3, tv_fellowcount3);
                        ImageLoader.load(hotSpecialEntity3.getImageUrl(), iv_img3, imageLoaderConfig, null);
                        setListener(rl_special3, hotSpecialEntity3.getSecondarySpecialID(), hotSpecialEntity3.getSecondarySpecialName());
                    }
                }
            }
        }
    }

    /**
     * Counts arrive as strings and are parsed, so non-numeric text throws NumberFormatException.
     * Values above 9999 are capped: "12000" shows "9999+" and "350" shows "350". An empty string
     * leaves the TextView unchanged.
     */
    private void setNumText(String articleCount, String followCount, TextView tv_articlecount, TextView tv_fellowcount) {
        //文章数
        if (!TextUtils.isEmpty(articleCount)) {
            int userCount = Integer.valueOf(articleCount);
            if (userCount > 9999) {
                tv_articlecount.setText("9999+");
            } else {
                tv_articlecount.setText(articleCount);
            }
        }
        if (!TextUtils.isEmpty(followCount)) {
            int userCount = Integer.valueOf(followCount);
            if (userCount > 9999) {
                tv_fellowcount.setText("9999+");
            } else {
                tv_fellowcount.setText(followCount);
            }
        }
    }

    /**
     * Each header rebuild replaces the block's click listener. The click logs a "special" event
     * with the name and opens SpecialHomeActivity with the ID under the key "secondarySpecialID".
     */
    private void setListener(View v, final String secondSpecialID, final String secondarySpecialName) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mofang.onEvent(mContext, "special", secondarySpecialName);
                Bundle bundle = new Bundle();
                bundle.putString("secondarySpecialID", secondSpecialID);
                IntentUtils.startActivity(mActivity, SpecialHomeActivity.class, bundle);
            }
        });
    }

    @Override
    public void onResume() {

        // Each resume reports the page view to the Mofang and CountUtils counters.
        Mofang.onResume(mActivity, "专题频道页");
        Mofang.onExtEvent(mContext, 4080, "page", "", 0, null, "", "");

        CountUtils.incCounterAsyn(2420, "",
                Count.DEVIEC_ID);

        // A logged-out user never sees the subscription entry, even if onEvent showed it earlier.
        // Being logged in does not re-show it here.
        if (!AccountUtils.isLogin()) {
            rl_mysub.setVisibility(View.GONE);
        }
        // Each resume makes HomeView's tabs, txt_info and ll_time visible again.
        mHomeView.tabs.setVisibility(View.VISIBLE);
        mHomeView.txt_info.setVisibility(View.VISIBLE);
        mHomeView.ll_time.setVisibility(View.VISIBLE);

    }

    @Override
    public void onPause() {
        Mofang.onPause(mActivity);
    }

    @Override
    public void onRefresh() {

        // A pull-to-refresh always forces the network for page 1 and re-enables load-more, which
        // an empty page may have turned off.
        loadData(false, true);
        mListView.setPullLoadEnable(true);

    }

    @Override
    public void onLoadMore() {
        // isRefresh is true here too, so later pages are always fetched with FORCE_NETWORK and
        // never from cache.
        loadData(true, true);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only rl_mysub is routed here, since it is the only view given this listener.
            case R.id.rl_mysub:


                CountUtils.incCounterAsyn(2421, "",
                        Count.DEVIEC_ID);
                Mofang.onExtEvent(mContext, 5146,
                        "event", "", 0, null, "", "");
                Bundle bundle = new Bundle();
                // Opening the subscriptions screen passes the last count and hides the badge, but
                // the entry itself stays visible.
                bundle.putInt("UpdateNum", updateNum);
                IntentUtils.startActivity(mContext, SubscribleActivity.class, bundle);
                rl_mysub.setVisibility(View.VISIBLE);
                tv_totalnum.setVisibility(View.GONE);

                break;
            default:
                break;
        }
    }
}
