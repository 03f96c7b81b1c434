/*
 * Builds the discovery screen: a pull-to-refresh list whose header holds a focus-image carousel
 * with a dot indicator, a horizontal author strip, a top-ten grid and a topic tab bar, plus a
 * second tab bar pinned above the list once the header scrolls away. init() uses the views that
 * findViewById() fills, then calls loadData, which requests a single URL. onSuccess parses the
 * response into findViewModel, copies its focus, topic and media lists into fields, creates
 * adapters lazily and shows or hides each header section. Scroll callbacks compare the list offset
 * and a marker view's screen Y against fixed thresholds to toggle the pinned bar and the
 * back-to-top button. Both tab bars report to setCurrentIndex, which moves the underline in both
 * divider rows.
 */
package cn.com.syrerel.choice.module.find;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.module.imageloader.ImageLoaderConfig;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.pc.framwork.utils.network.NetworkUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseImgView;
import cn.com.syrerel.choice.config.Count;
import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.http.HttpResponseHandler;
import cn.com.syrerel.choice.model.FindViewModel;
import cn.com.syrerel.choice.model.Json4Object;
import cn.com.syrerel.choice.module.choice.ArticleActivity;
import cn.com.syrerel.choice.module.home.HomeView;
import cn.com.syrerel.choice.module.infocenter.media.MediaActivity;
import cn.com.syrerel.choice.module.infocenter.media.MediaPersonActivity;
import cn.com.syrerel.choice.module.interaction.InteractionDetailActivity;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.CountUtils;
import cn.com.syrerel.choice.utils.DisplayUtils;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.utils.TextUtils;
import cn.com.syrerel.choice.widget.FocuseCircleView;
import cn.com.syrerel.choice.widget.HeaderGallery;
import cn.com.syrerel.choice.widget.MyGridView;
import cn.com.syrerel.choice.widget.pageindicator.ListTabPageIndicator;
import cn.com.syrerel.choice.widget.refreshlist.PullToRefreshListView;
import cn.com.syrerel.choice.widget.webView.FullScreenAdActivity;

import com.imofan.android.basic.Mofang;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 说明：发现模块界面
 */
public class FindNewView extends BaseImgView implements PullToRefreshListView.PullAndRefreshListViewListener,
        View.OnClickListener, ListTabPageIndicator.OnTabPageListener {

    /**
     * Back-to-top button; the scroll listener and setCurrentIndex show and hide it together with
     * ll_suppend, and tapping it hides it again.
     */
    private ImageView iv_smollto_top;
    public PullToRefreshListView mListView;
    /**
     * Replaced by every successful parse in requestData; the scroll and click handlers read
     * whichever model was parsed last.
     */
    private FindViewModel findViewModel;
    /**
     * Divider row under the header tab bar; ll_diver_suppend is the matching row in the pinned
     * bar, and both hold one cell per topic.
     */
    private LinearLayout ll_diver;
    private LinearLayout ll_diver_suppend;
    private LinearLayout ll_suppend;

    private ListTabPageIndicator listTabPageIndicator;
    private ListTabPageIndicator listTabPageIndicatorSuppend;
    /**
     * Number of author photos, used as the modulus that maps hotHorListView's large selection
     * positions back to list indexes.
     */
    private int HOT_POINT_NUM;
    private HotProductListViewAdapter topTenAdapter;
    private MyGridView topTenListView;
    private FrameLayout framelayout_carousel;
    /**
     * Error overlay, shown when there is no network or a request fails with no topics loaded;
     * tapping it calls loadData again.
     */
    private FrameLayout app_empty_exception_fl;
    private ImageView iv_network_error;
    private RelativeLayout re_jump_search;
    private HeaderGallery headerGallery;
    private FindFocusAdapter findFocusAdapter;

    private FocuseCircleView switchPoint;
    /**
     * Number of focus images, used as the modulus that maps headerGallery positions back to focus
     * indexes.
     */
    private int POINT_NUM = 0;
    private int mPageNo = 1;
    private FindViewListTabPageAdapters tabPageAdapter;
    /**
     * Focus items copied from the latest full (non-load-more) response and handed to
     * findFocusAdapter.
     */
    private ArrayList<FindViewModel.TopFocus> listTopFocus = new ArrayList<>();// 头图
    /**
     * The same list instance is passed to tabPageAdapter when the adapter is created, so clearing
     * and refilling it here is what the list shows after notifyDataSetChanged.
     */
    private ArrayList<FindViewModel.SpecialList> specialLists = new ArrayList<>(); // 专题频道
    private PullToRefreshListView.OnScrollYListener onXcrollListener = null;
    /**
     * Backing list for hotViewPagerAdapter; it is cleared and refilled on every successful
     * response.
     */
    private ArrayList<FindViewModel.MediaPhoto> mediaPhotos = new ArrayList<>();
    private HotViewPagerAdapter hotViewPagerAdapter;
    private HeaderGallery hotHorListView;
    private View mTopView;
    private HotHorListViewAdapter hotHorListViewAdapter;
    /**
     * Set by smollToHotTab so the scroll listener keeps the pinned bar hidden during the jump;
     * cleared once the bar is shown again.
     */
    private boolean isSmoolToHot = false;
    /**
     * Picasso tag shared by image requests, so the scroll-state callback can pause and resume them
     * as a group.
     */
    private Object tag = new Object();
    private HomeView mHomeView;
    private boolean isLoadMore;
    private boolean isWifiMode;
    /**
     * Scroll offset recorded when the list comes to rest with its last row visible;
     * goneSmothTopBtn compares against it.
     */
    private int bottomPositionY = 0;
    /**
     * Set to 60dp in pixels in init; goneSmothTopBtn subtracts this margin from bottomPositionY.
     */
    private int SMOTH_TOP_OFFSET = 0;
    private int MENGCENG_COUNT = 4;
    /**
     * Index of the author last selected in hotHorListView, or -1 until a selection happens.
     */
    int HOT_CURRENT_POSITION = -1;
    private RelativeLayout re_see_more;
    boolean isActiveRefresh = false;
    private View view_line_carousel;
    private View view_suspend_tag;
    private RelativeLayout re_top_pro;
    private RelativeLayout re_auhhor;
    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    private int currentTopicType = -1;

    public FindNewView() {
    }

    /**
     * Sets a white placeholder and white failure image for this view's image loads, and keeps
     * mHomeView for its tab widgets and its outer pager.
     */
    public FindNewView(Context context, Activity activity, HomeView mHomeView) {
        super(context, activity);
        ImageLoaderConfig.Builder builder = new ImageLoaderConfig.Builder();
        builder.setImageDefault(R.color.white);
        builder.setImageOnFail(R.color.white);
        imageLoaderConfig = builder.build();
        this.mHomeView = mHomeView;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void findViewById() {
        // The header layout is inflated separately at 144, and the views at 146 to 158 are looked
        // up on that header, not on this root.
        view = View.inflate(mContext, R.layout.find_new_view, null);
        mListView = (PullToRefreshListView) view.findViewById(R.id.plv_find);

        iv_smollto_top = (ImageView) view.findViewById(R.id.iv_smollto_top);
        ll_suppend = (LinearLayout) findViewById(R.id.ll_suppend);
        listTabPageIndicatorSuppend = (ListTabPageIndicator) findViewById(R.id.findnew_indicator_suppend);
        ll_diver_suppend = (LinearLayout) findViewById(R.id.ll_diver_suppend);
        app_empty_exception_fl = (FrameLayout) findViewById(R.id.app_empty_exception_fl);
        iv_network_error = (ImageView) findViewById(R.id.iv_network_error);
        mTopView = View.inflate(mContext, R.layout.find_new_view_top, null);

        headerGallery = (HeaderGallery) mTopView.findViewById(R.id.findview_channel_gallery);
        switchPoint = (FocuseCircleView) mTopView.findViewById(R.id.findview_switch_point);
        view_line_carousel = (View) mTopView.findViewById(R.id.view_line_carousel);
        framelayout_carousel = (FrameLayout) mTopView.findViewById(R.id.framelayout_carousel);
        re_see_more = (RelativeLayout) mTopView.findViewById(R.id.re_see_more);
        listTabPageIndicator = (ListTabPageIndicator) mTopView.findViewById(R.id.findnew_indicator);
        ll_diver = (LinearLayout) mTopView.findViewById(R.id.ll_diver);
        view_suspend_tag = (View) mTopView.findViewById(R.id.view_suspend_tag);
        re_jump_search = (RelativeLayout) mTopView.findViewById(R.id.re_jump_search);
        hotHorListView = (HeaderGallery) mTopView.findViewById(R.id.hor_listview_hot);
        re_auhhor = (RelativeLayout) mTopView.findViewById(R.id.re_auhhor);
        topTenListView = (MyGridView) mTopView.findViewById(R.id.hor_gridView_topten);
        re_top_pro = (RelativeLayout) mTopView.findViewById(R.id.re_top_pro);
        // The header is added here, before requestData sets the adapter, because ListView on older
        // platform versions rejects headers added after setAdapter.
        mListView.addHeaderView(mTopView);
    }

    @Override
    public void setListener() {
        re_jump_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.startActivity(mContext, SearchArticleOrAuthorsActivity.class);

            }
        });
        // Both indicators report page changes to this object, so either bar ends up in
        // setCurrentIndex.
        listTabPageIndicator.setListener(this);
        listTabPageIndicatorSuppend.setListener(this);
        listTabPageIndicator.setOnTabReselectedListener(new ListTabPageIndicator.OnTabReselectedListener() {

            @Override
            public void onTabReselected(int position) {
            }

            @Override
            public void onTabItemClicked(int position) {
                Mofang.onEvent(mContext, "切换专题分类", "点击专题菜单切换");

            }
        });
        listTabPageIndicatorSuppend.setOnTabReselectedListener(new ListTabPageIndicator.OnTabReselectedListener() {

            @Override
            public void onTabReselected(int position) {

            }

            @Override
            public void onTabItemClicked(int position) {
                Mofang.onEvent(mContext, "切换专题分类", "点击专题菜单切换");

            }
        });
        // Decides on each scroll whether the pinned tab bar and the back-to-top button are
        // visible. All values are pixels: scrolledY is the list offset, and the thresholds are dp
        // converted for this screen.
        mListView.setOnScrollYListener(new PullToRefreshListView.OnScrollYListener() {
            @Override
            public void onScrollY(int scrolledY, boolean isListScroll, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {


                // Screen Y of a marker inside the header; it decreases as the header scrolls up
                // and is compared with the status bar height below.
                int suppendY = getSuppendTagY();
                int threshold = DisplayUtils.convertDIP2PX(mContext, 500);

                if (scrolledY >= threshold) {
                    int FirstVisibleItem;

                    // Sets how many leading list positions still count as header: 2 when the
                    // author list is empty, 3 otherwise.
                    if (findViewModel.getMediaPhotos() != null && findViewModel.getMediaPhotos().size() == 0) {
                        FirstVisibleItem = 2;
                    } else {
                        FirstVisibleItem = 3;
                    }
                    // The bar stays hidden while the marker is still at least 5px below the status
                    // bar, the first visible row is inside the header, and either no jump is in
                    // progress or the marker is above 518dp. For example, with a 60px status bar,
                    // the marker at y 300 and firstVisibleItem 1 (no jump), the views are hidden.
                    // Otherwise both views are shown and any jump flag is cleared.
                    if (suppendY >= Env.statusBarHeight + 5
                            && (!isSmoolToHot || suppendY < DisplayUtils.convertDIP2PX(mContext, 505 + 13))
                            && firstVisibleItem < FirstVisibleItem) {
                        iv_smollto_top.setVisibility(View.GONE);
                        ll_suppend.setVisibility(View.GONE);
                    } else {
                        ll_suppend.setVisibility(View.VISIBLE);
                        iv_smollto_top.setVisibility(View.VISIBLE);
                        if (isSmoolToHot) {
                            isSmoolToHot = false;
                        }
                    }
                } else {
                    // Below the 500dp threshold, the views are left as they are while a jump to
                    // the author section is in progress.
                    if (!isSmoolToHot) {
                        if (scrolledY > DisplayUtils.convertDIP2PX(mContext, 815 + 252)) {
                            ll_suppend.setVisibility(View.VISIBLE);
                            iv_smollto_top.setVisibility(View.VISIBLE);
                        } else {
                            ll_suppend.setVisibility(View.GONE);
                            iv_smollto_top.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // A settle with the last row visible records the bottom offset that
                        // goneSmothTopBtn later compares against.
                        if (mListView.getLastVisiblePosition() == (mListView.getCount() - 1)) {
                            bottomPositionY = getScrollY();
                        }
                        break;
                }
                // Image requests with this tag are paused while the list moves and resumed when it
                // stops.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    Picasso.with(mContext).resumeTag(tag);
                } else {
                    Picasso.with(mContext).pauseTag(tag);
                }

            }

        });
        re_see_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the analytics event, then opens MediaActivity with extra "pos" set to 1.
                Mofang.onExtEvent(mContext, 5713, "event", "", 0, null, "", "");
                Intent intent = new Intent(mContext, MediaActivity.class);
                intent.putExtra("pos", 1);
                mContext.startActivity(intent);
            }
        });
        iv_smollto_top.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                smoothScrollToPositionTop();// 回到顶部
            }
        });
    }

    /**
     * Estimates the scroll offset by assuming every row has the height of the first visible child.
     * For example, position 3, height 200 and top -50 give 50 + 600 = 650. The result is 0 when
     * the list has no children.
     */
    public int getScrollY() {

        int scrollY = 0;
        View view = mListView.getChildAt(0);//该方法获取可视区域第一个View控件对应的View
        if (view != null) {
            int position = mListView.getFirstVisiblePosition();//获取相对于分配给这个AbsListView的第一个View可视项目的位置
            int top = view.getTop();
            scrollY = -top + position * view.getHeight();
        }
        return scrollY;
    }

    /**
     * Hides the button once the offset is more than 60dp above the recorded bottom. For example,
     * with bottom 3000 and an offset of 180px, the button hides when scrollY < 2820.
     */
    private void goneSmothTopBtn() {
        int scrollY = getScrollY();
        if (scrollY < bottomPositionY - SMOTH_TOP_OFFSET) {
            iv_smollto_top.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the marker's absolute screen Y in pixels, which includes the status bar; the x
     * coordinate is not used.
     */
    private int getSuppendTagY() {
        final int[] coords = new int[2];
        view_suspend_tag.getLocationOnScreen(coords);
        final int x = coords[0];
        final int y = coords[1];
        return y;
    }

    @Override
    public void init() {
        // Pull-to-refresh is on and load-more is off, so refreshing goes through onRefresh.
        mListView.setTimeTag("FindView");
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(false);
        mListView.getmFooterView().setText("正在努力加载…");
        mListView.setPullAndRefreshListViewListener(this);
        SMOTH_TOP_OFFSET = DisplayUtils.convertDIP2PX(mContext, 60);
        headerGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Mofang.onExtEvent(mContext, 5712, "event", "", 0, null, "", "");
                // headerGallery starts at position POINT_NUM*100, so the modulus recovers the
                // focus index. For example, with 4 items, position 402 maps to index 2.
                int currpoition = position % POINT_NUM;
                // Reads the model's focus list rather than listTopFocus; after a full load both
                // hold the same items.
                FindViewModel.TopFocus topFocus = findViewModel.getFocusData().get(currpoition);

                int type = topFocus.getType();
                Bundle bundle = new Bundle();
                bundle.putString("activityID", topFocus.getId() + "");
                bundle.putInt("type", type);
                if (8 == type) {
                    if (!TextUtils.isEmpty(topFocus.getUrl()) && (
                            topFocus.getUrl().startsWith("http://") || topFocus.getUrl().startsWith("https://"))) {
                        bundle.putInt("type", 3);
                        bundle.putString("url", topFocus.getUrl());
                        IntentUtils.startActivity(mContext, FullScreenAdActivity.class, bundle);
                    }
                } else if (type == 1) {
                    bundle.putInt("type", 3);
                    Bundle bundle1 = new Bundle();
                    int articleID = topFocus.getId();
                    bundle1.putInt("articleID", articleID);
                    IntentUtils.startActivity(mContext, ArticleActivity.class, bundle1);
                } else {
                    if (type == 3)
                        bundle.putInt("type", 2);
                    IntentUtils.startActivity(mContext, InteractionDetailActivity.class, bundle);
                }


                // When the item has a tracking URI, it is requested as a fire-and-forget GET that
                // always goes to the network.
                if (topFocus != null) {
                    String ccUri = topFocus.getCcUri();
                    if (!TextUtils.isEmpty(ccUri)) {
                        // 统计
                        HttpManager.getInstance()
                                .asyncRequest(ccUri, null,
                                        HttpManager.RequestType.FORCE_NETWORK,
                                        HttpManager.RequestMode.GET, "", null, null);
                    }
                }

            }


        });
        headerGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                    long id) {
                // The guard skips the modulus when there are no focus items, which would otherwise
                // divide by zero.
                if (POINT_NUM > 0) {

                    switchPoint.setCurrentFocuse(position % POINT_NUM, R.mipmap.focusphoto_point_default,
                            R.mipmap.focusphoto_point_current);
                    int currpoition = position % POINT_NUM;

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        hotHorListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // hotHorListView starts at HOT_POINT_NUM*1000, so the modulus gives the author
                // index. For example, with 5 authors, position 5003 maps to 3.
                int currpoition = position % HOT_POINT_NUM;
                HOT_CURRENT_POSITION = currpoition;
                // Marks every other photo as needing the overlay and clears the mark on the
                // selected one.
                switchHotMediaShow(currpoition);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        hotHorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Opens the author's page with the author ID, name and URL taken from the matching
                // entry in the model's photo list.
                Mofang.onEvent(mContext, "查看单品榜文章", "发现页点击单品榜");
                int currpoition = position % HOT_POINT_NUM;
                Bundle bundle = new Bundle();
                bundle.putString("authorID", findViewModel.getMediaPhotos().get(currpoition).getAuthorID() + "");
                bundle.putString("authorName", findViewModel.getMediaPhotos().get(currpoition).getAuthorName());
                bundle.putString("authorUrl", findViewModel.getMediaPhotos().get(currpoition).getAuthorUrl());
                IntentUtils.startActivity(mContext,
                        MediaPersonActivity.class, bundle);
            }

        });
        // While a finger moves on the carousel, the outer content pager is told not to intercept
        // the touch, so a swipe changes images rather than pages. Returning false lets the gallery
        // handle the event itself. The instanceof test is also false when mHomeView is null.
        headerGallery.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (mHomeView instanceof HomeView) {
                            mHomeView.contentPager
                                    .requestDisallowInterceptTouchEvent(true);
                        }
                        break;

                }
                return false;
            }

        });
        // Both tab bars get the same selected and unselected text colours so they look identical
        // when one replaces the other.
        listTabPageIndicator.setTextSizeIsChange(true, mContext.getResources()
                .getColor(R.color.findview_tab_selectColor), mContext
                .getResources().getColor(
                R.color.findview_tab_unselectColor));
        listTabPageIndicatorSuppend.setTextSizeIsChange(true, mContext.getResources()
                .getColor(R.color.findview_tab_selectColor), mContext
                .getResources().getColor(
                R.color.findview_tab_unselectColor));

        // Makes the first request as a full load that is not a forced refresh.
        loadData(false, false);
        // 重试
        app_empty_exception_fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(false, false);
            }
        });
    }

    /**
     * 将当前位置以外的图片都标记为需要蒙层
     *
     * @param currpoition
     */
    private ArrayList<Integer> getDefaultBgPosition(int currpoition) {

        // Marking happens inside this loop: every photo except the current index gets the overlay
        // flag. The returned list is not added to here.
        ArrayList<Integer> list = new ArrayList<Integer>();
        ArrayList<FindViewModel.MediaPhoto> mediaPhotos = findViewModel.getMediaPhotos();
        for (int i = 0; i < mediaPhotos.size(); i++) {
            if (currpoition != i) {
                mediaPhotos.get(i).setNeedMc(true);
            }
        }
        return list;
    }

    /**
     * Order matters: other photos are marked first, then the current one is cleared, then the
     * adapter is notified. The method is synchronized on this view.
     */
    private synchronized void switchHotMediaShow(int currpoition) {

        ArrayList<Integer> list2 = getDefaultBgPosition(currpoition);
        getChangeMengcengBgData(list2);
        getCchangeMiddleBgData(currpoition);
        if (hotViewPagerAdapter != null) {
            hotViewPagerAdapter.notifyDataSetChanged();
        }

    }

    private void getChangeMengcengBgData(ArrayList<Integer> list2) {

        for (int i = 0; i < list2.size(); i++) {
            (findViewModel.getMediaPhotos().get(i)).setNeedMc(true);
        }
    }

    /**
     * Clears the overlay flag for the selected author.
     */
    private void getCchangeMiddleBgData(int currpoition) {
        (findViewModel.getMediaPhotos().get(currpoition)).setNeedMc(false);
    }

    /**
     * Records page analytics and a counter, and shows HomeView's tabs, info text and time row. The
     * carousel resumes only once findFocusAdapter exists, which happens after the first successful
     * response.
     */
    @Override
    public void onResume() {
        Mofang.onResume(mActivity, "专题频道页");
        Mofang.onExtEvent(mContext, 4080, "page", "", 0, null, "", "");
        CountUtils.incCounterAsyn(2420, "", Count.DEVIEC_ID);
        if (!AccountUtils.isLogin()) {

        }
        mHomeView.tabs.setVisibility(View.VISIBLE);
        mHomeView.txt_info.setVisibility(View.VISIBLE);
        mHomeView.ll_time.setVisibility(View.VISIBLE);
        if (headerGallery != null)
            if (findFocusAdapter != null) {
                headerGallery.onResume();
                findFocusAdapter.notifyDataSetChanged();
            }

    }

    @Override
    public void onPause() {
        Mofang.onPause(mActivity);
    }

    /**
     * Flags a user refresh and reloads with isRefresh true, which makes requestData force the
     * network.
     */
    @Override
    public void onRefresh() {
        isActiveRefresh = true;
        loadData(false, true);
        mListView.setPullRefreshEnable(true);
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
    }

    /**
     * Sizes the dot indicator to the focus count and highlights the dot for the gallery's current
     * position modulo that count; it does nothing while the count is 0.
     */
    private void initSwitchPoint(FocuseCircleView switchPoint) {
        if (switchPoint != null && POINT_NUM > 0) {
            switchPoint.setCount(POINT_NUM, R.mipmap.focusphoto_point_default);
            switchPoint.setCount(POINT_NUM);
            int position = headerGallery.getSelectedItemPosition() % POINT_NUM;
            switchPoint.setCurrentFocuse(position, R.mipmap.focusphoto_point_default,
                    R.mipmap.focusphoto_point_current);
        }

    }

    /**
     * 加载数据
     */
    private void loadData(final boolean isLoadMore, boolean isRefresh) {
        // Only the overlay and toast depend on this check; the request below is issued either way.
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            app_empty_exception_fl.setVisibility(View.VISIBLE);
            app_empty_exception_fl.setBackgroundResource(R.color.white);
            ToastUtils.showShort(mContext, "网络出错啦~请点击屏幕重试");
        } else {
            app_empty_exception_fl.setVisibility(View.GONE);
        }
        this.isLoadMore = isLoadMore;
        lastPageNo = pageNo;
        // A full load pauses the carousel's auto-switching; onSuccess restarts it when there is
        // more than one focus item.
        if (!isLoadMore && headerGallery != null) {
            headerGallery.onPouse();// 暂停轮播
        }
        url = Urls.FIND_HOME;
        requestData(url, isLoadMore, isRefresh);
    }

    private int pageCounter;
    private int lastPageNo;
    private int pageNo = 1;
    private int pageSise = 20;

    private void requestData(String url2, final boolean ifLoadMore, boolean isRefresh) {
        // Parses the response and rebuilds the header sections. A failure during parsing or
        // binding is caught, and the refresh indicators are then stopped as failed.
        HttpManager.RequestCallBack responseHandler = new HttpResponseHandler() {

            @Override
            public void onSuccess(HttpManager.PCResponse response) {
                // Refresh indicators stop before parsing, so an empty response body leaves the
                // screen unchanged apart from that.
                stopLoad(true);
                if (!TextUtils.isEmpty(response.getResponse())) {
                    try {
                        String json = response.getResponse();
                        JSONObject rjsonObj = new JSONObject(json);
                        findViewModel = Json4Object.fromJson(rjsonObj, FindViewModel.class);
                        // A full load replaces both the focus list and the topic list, while a
                        // load-more only appends the new topics.
                        if (!ifLoadMore) {
                            if (findViewModel != null) {
                                listTopFocus.clear();
                                if (findViewModel.getFocusData() != null)
                                    listTopFocus.addAll(findViewModel.getFocusData()); // 添加头图集合
                            }
                            if (specialLists != null)
                                specialLists.clear();
                            for (FindViewModel.SpecialList list2 : findViewModel.getSpecialList()) {
                                specialLists.add(list2);
                            }
                        } else {
                            if (findViewModel != null)
                                for (FindViewModel.SpecialList list2 : findViewModel.getSpecialList())
                                    specialLists.add(list2);
                        }
                        // The dot count follows the focus list copied above.
                        if (listTopFocus != null)
                            POINT_NUM = listTopFocus.size();
                        // 加载适配器
                        if (tabPageAdapter == null) {
                            tabPageAdapter = new FindViewListTabPageAdapters(mContext, specialLists, mListView);
                            mListView.setAdapter(tabPageAdapter);
                        }

                        if (findFocusAdapter == null) {
                            findFocusAdapter = new FindFocusAdapter(mContext);
                            headerGallery.setAdapter(findFocusAdapter);
                        }

                        findFocusAdapter.setFoucusData(listTopFocus);
                        if (headerGallery != null) {
                            initSwitchPoint(switchPoint);
                            findFocusAdapter.notifyDataSetChanged();
                            if (listTopFocus.size() > 1) {
                                // Starting at POINT_NUM*100 lets the user swipe in both
                                // directions. For example, with 4 items the gallery starts at
                                // position 400, which is index 0.
                                headerGallery.setSelection(POINT_NUM * 100);
                                headerGallery.startAutoSwitc();
                            }
                        }
                        mListView.stopRefresh(true);
                        if (mediaPhotos != null) {
                            mediaPhotos.clear();
                            for (int i = 0; i < findViewModel.getMediaPhotos().size(); i++) {
                                mediaPhotos.add(findViewModel.getMediaPhotos().get(i));
                            }
                        }
                        // Unlike the other adapters, the author adapter is recreated and reset on
                        // every success, and its selection starts at HOT_POINT_NUM*1000 when there
                        // are at least two authors.
                        HOT_POINT_NUM = mediaPhotos.size();
                        hotViewPagerAdapter = new HotViewPagerAdapter(mContext, mediaPhotos);
                        hotHorListView.setAdapter(hotViewPagerAdapter);
                        if (HOT_POINT_NUM > 1) {
                            hotHorListView.setSelection(HOT_POINT_NUM * 1000);
                        }
                        if (isActiveRefresh) {
                        }
                        hotViewPagerAdapter.notifyDataSetChanged();
                        changeAuthorVisibleOrGone();
                        changeTopTenVisibleOrGone();
                        changeTopFocusVisibleOrGone();
                        // The top-ten adapter is built once, from the first non-null top-ten list;
                        // later successes only notify it.
                        if (topTenAdapter == null && findViewModel.getTopTen() != null) {
                            topTenAdapter = new HotProductListViewAdapter(mContext, findViewModel.getTopTen());
                            topTenListView.setAdapter(topTenAdapter);
                        }
                        if (topTenAdapter != null) {
                            topTenAdapter.notifyDataSetChanged();
                        }
                        // 刷新数据
                        tabPageAdapter.setListDatas(specialLists);

                        // Each divider row is rebuilt with one cell per topic in this response,
                        // and the first cell is shown.
                        addTabPageIndicatorViewLine(findViewModel.getSpecialList().size(), ll_diver);
                        addTabPageIndicatorViewLine(findViewModel.getSpecialList().size(), ll_diver_suppend);
                        tabPageAdapter.notifyDataSetChanged();
                        listTabPageIndicator.setListView(mListView, 0);
                        listTabPageIndicatorSuppend.setListView(mListView, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        stopLoad(false);
                    }
                }

            }

            @Override
            public void onException(Exception e) {
                stopLoad(false);
                if (specialLists.isEmpty()) {
                    app_empty_exception_fl.setVisibility(View.VISIBLE);
                    app_empty_exception_fl.setBackgroundResource(R.color.white);
                }
            }
        };
        // A pull refresh forces the network; other loads use the manager's network-first mode.
        HttpManager.getInstance()
                .asyncRequest(url2, responseHandler,
                        isRefresh ? HttpManager.RequestType.FORCE_NETWORK
                                : HttpManager.RequestType.NETWORK_FIRST,
                        HttpManager.RequestMode.GET, "", null, null);
    }

    private boolean isTabChange = false;

    /**
     * Each cell has weight 1, so three topics give each cell a third of the width. Cells other
     * than the first are INVISIBLE rather than GONE, so they keep their width and the visible
     * underline stays aligned under its tab.
     */
    private void addTabPageIndicatorViewLine(int count, LinearLayout ll_diver) {
        ll_diver.removeAllViews();
        for (int i = 0; i < count; i++) {
            View view = new View(mContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            view.setBackgroundResource(R.color.color_b0a377);
            view.setLayoutParams(lp);
            if (i == 0) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
            ll_diver.addView(view);
        }
    }

    /**
     * 合并各专题的二级列表
     *
     * @param specialLists2
     * @return
     */
    private ArrayList<FindViewModel.SpecialList.SecondaryList> conbineSecondLit(ArrayList<FindViewModel.SpecialList> specialLists2) {
        // Flattens each topic's secondary items into one list and tags each item with its parent
        // topic name and the total topic count. For example, topics holding 3 and 2 items give 5
        // entries, each with a tag count of 2.
        ArrayList<FindViewModel.SpecialList.SecondaryList> list = new ArrayList<FindViewModel.SpecialList.SecondaryList>();
        for (int i = 0; i < specialLists2.size(); i++) {
            for (int j = 0; j < specialLists2.get(i).getSecondaryList().size(); j++) {
                FindViewModel.SpecialList.SecondaryList secondaryList = specialLists2.get(i).getSecondaryList().get(j);
                secondaryList.setParentTag(specialLists2.get(i).getSpecialName());
                secondaryList.setTagCount(specialLists2.size());
                list.add(secondaryList);
            }
        }
        return list;
    }

    /**
     * Stops both the refresh and the load-more indicators, passing the success flag to the refresh
     * one.
     */
    private void stopLoad(boolean success) {
        mListView.stopRefresh(success);
        mListView.stopLoadMore();
    }

    String url = "";

    /**
     * Shows the top-ten header and grid only when the list is non-empty; nothing changes while no
     * model has been parsed.
     */
    private void changeTopTenVisibleOrGone() {
        if (findViewModel != null) {
            ArrayList<FindViewModel.TopTen> topTen = findViewModel.getTopTen();
            if (topTen != null && topTen.size() > 0) {
                re_top_pro.setVisibility(View.VISIBLE);
                topTenListView.setVisibility(View.VISIBLE);
            } else {
                re_top_pro.setVisibility(View.GONE);
                topTenListView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The carousel and its separator line follow the copied focus list, not the model.
     */
    private void changeTopFocusVisibleOrGone() {
        if (listTopFocus != null && listTopFocus.size() > 0) {
            framelayout_carousel.setVisibility(View.VISIBLE);
            view_line_carousel.setVisibility(View.VISIBLE);
        } else {
            framelayout_carousel.setVisibility(View.GONE);
            view_line_carousel.setVisibility(View.GONE);
        }
    }

    /**
     * The author header and strip are shown only when the model's photo list is non-empty.
     */
    private void changeAuthorVisibleOrGone() {
        if (findViewModel != null) {
            ArrayList<FindViewModel.MediaPhoto> mediaPhotos = findViewModel.getMediaPhotos();
            if (mediaPhotos != null && mediaPhotos.size() > 0) {
                re_auhhor.setVisibility(View.VISIBLE);
                hotHorListView.setVisibility(View.VISIBLE);
            } else {
                re_auhhor.setVisibility(View.GONE);
                hotHorListView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called when either tab bar changes page. It moves the underline in both rows, then shows the
     * pinned bar and the back-to-top button.
     */
    @Override
    public void setCurrentIndex(int index) {
        changeTabViewDiver(ll_diver, index);
        changeTabViewDiver(ll_diver_suppend, index);
        isTabChange = true;
        ll_suppend.setVisibility(View.VISIBLE);
        iv_smollto_top.setVisibility(View.VISIBLE);
        Mofang.onEvent(mContext, "切换专题分类", "切换专题分类");
    }

    /**
     * Shows only the cell at index; an index outside the row hides every cell.
     */
    private void changeTabViewDiver(LinearLayout ll_diver, int index) {
        int childCount = ll_diver.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = ll_diver.getChildAt(i);
            if (i == index) {
                childAt.setVisibility(View.VISIBLE);
            } else {
                childAt.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 回到顶部
     */
    public void smoothScrollToPositionTop() {
        // Resetting the adapter and selecting position 0 jumps straight to the top without
        // animating, and both underlines return to the first tab.
        iv_smollto_top.setVisibility(View.GONE);
        mListView.requestFocus();
        mListView.setAdapter(tabPageAdapter);
        mListView.setSelection(0);
        changeTabViewDiver(ll_diver, 0);
        changeTabViewDiver(ll_diver_suppend, 0);

    }

    /**
     * Sets the jump flag before selecting row 3, so the scroll listener keeps the pinned bar
     * hidden until the marker rises above 518dp.
     */
    private void smollToHotTab() {

        isSmoolToHot = true;
        mListView.setSelection(3);
    }
}
