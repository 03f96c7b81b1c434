/*
 * Builds and drives the daily picks list: a pull-to-zoom list with a focus-article header, article
 * rows from ChoiceAdapter and an optional bottom ad footer. findViewById must run before
 * setListener and initView, because both use the views it inflates. initView resets the date
 * history, sets the adapter, reads the ad response synchronously in getAdData and then loads the
 * first day. Pull-down goes to onRefresh and pull-up to onLoadMore; both pass through loadData,
 * which picks a date from dateList. getData's callback rebuilds the header, rows and footer,
 * stores each returned next date, and restarts the handler's once-a-second countdown ticks, while
 * the scroll and touch listeners snap the list and toggle HomeView's tabs.
 */
package cn.com.syrerel.choice.module.choice;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.pc.framwork.module.imageloader.ImageLoaderConfig;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.pc.framwork.utils.network.NetworkUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseImgView;
import cn.com.syrerel.choice.common.ShareDialog;
import cn.com.syrerel.choice.config.Config;
import cn.com.syrerel.choice.config.Count;
import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.http.HttpJsonToData;
import cn.com.syrerel.choice.model.Article;
import cn.com.syrerel.choice.model.DailyArticles;
import cn.com.syrerel.choice.model.FocusArticle;
import cn.com.syrerel.choice.model.FocusImage;
import cn.com.syrerel.choice.model.InventoryList;
import cn.com.syrerel.choice.model.Mrpt1Entity;
import cn.com.syrerel.choice.model.Twlb1Entity;
import cn.com.syrerel.choice.module.home.HomeView;
import cn.com.syrerel.choice.module.infocenter.score.UploadTaskUtils;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.AdUtils;
import cn.com.syrerel.choice.utils.CountUtils;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.utils.URIUtils;
import cn.com.syrerel.choice.widget.pulltozoom.ChoiceZoomListView;

import com.imofan.android.basic.Mofang;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 精选
 */
public class ChoiceView extends BaseImgView implements
        ChoiceZoomListView.PullAndRefreshListViewListener, View.OnClickListener {

    private static String TIME_SET = "android.intent.action.TIME_SET";

    public ChoiceZoomListView ptListView;
    private RelativeLayout rel_root;
    private LinearLayout ll_choicefocus;
    private TextView txt_head_title, txt_head_content, txt_head_author;
    /**
     * Header inflated in findViewById and added to the list there; it holds the focus-article
     * block.
     */
    private View viewtHeadFocus = null;
    private ImageView iv_footAd;
    private TextView txt_next_article, txt_next_article_ad;
    /**
     * Footer for the bottom ad. It is inflated in findViewById but only added to the list by
     * getAdData, when the ad has an image.
     */
    private View viewFootAd = null;
    private TabLayout tab;
    /**
     * Receives scroll offsets, banner alpha and tab visibility changes; only the five-argument
     * constructor sets it.
     */
    private HomeView homeView;

    /**
     * Direction of the latest loadData call. getData's callbacks read it to choose stopLoadMore or
     * stopRefresh and where to select. A direct getData call from the adapter does not change it,
     * so it keeps the previous value.
     */
    private boolean isLoadMore = false;

    /**
     * Latest next date returned by the server, used for the footer prompt and added to dateList.
     */
    private String nextDate = "";

    /**
     * Date of the last successful reply.
     */
    public String currentDate;
    /**
     * Index into dateList of the day on screen. Index 0 holds the empty date, which getData treats
     * as the first page, the only page that can carry the list ad.
     */
    public int curIndex = 0;
    /**
     * History of dates that can be paged through. reset starts it as [""], and addDate appends
     * each new server next date once.
     */
    public ArrayList<String> dateList;

    public List<String> sevenDateList;
    /**
     * Static, so it is shared by all instances. It is set when getData starts and cleared by the
     * callbacks.
     */
    public static boolean isLoading = false;

    private boolean isUpAnim = false;

    /**
     * Last non-null focus article shown in the header. Header clicks and the subject text read it,
     * and it is not cleared when a reply has none.
     */
    private FocusArticle focusArticle;
    /**
     * Set only by getData. getAdData runs before the first getData in initView, so on that first
     * run this is still null.
     */
    private FocusImage focusImage;

    private boolean isFistPage = false;

    private FrameLayout app_empty_exception_fl, app_empty_nodatas_one_fl;
    private ImageView app_empty_exception;

    /**
     * Adapter for the article rows, the list ad and the countdowns; it is replaced on every
     * initView.
     */
    public ChoiceAdapter choiceAdapter;

    private ShareDialog shareDialog;

    /**
     * Rows currently shown. clearCache replaces it, and getData swaps in the reply's list and then
     * edits it by adding a repeated row and a trailing focus-image row.
     */
    private List<Article> articleList = new ArrayList<>();

    /**
     * Bottom ad parsed in getAdData. It drives the footer image, the click counters and the view
     * counters, which fire once per load when the footer comes into view.
     */
    private Mrpt1Entity mrpt1Entity;
    /**
     * List ad parsed in getAdData. It is shown only on the empty-date page, and its presence moves
     * the footer's expected position by one.
     */
    private Twlb1Entity twlb1Entity;
    public static int choiceCurAlpha = 255;

    private RelativeLayout rel_banner;
    /**
     * Keeps the footer view counters to one firing between loads; onRefresh and onLoadMore reset
     * it.
     */
    private boolean hasCount = false;

    public boolean isScrollToFirst = false;
    /**
     * True when the next day was requested from the adapter's quote image. getData then selects
     * position 0 instead of jumping past the rows.
     */
    public boolean isFromQuote = false;
    /**
     * Last return values of the two countdown methods; a zero stops that tick chain.
     */
    private int result, endResult;

    /**
     * Scroll state captured by the listeners below and read by checkForPosition and the idle
     * handling. mDistanceY is the last gesture scroll distance, positive when the finger moves up.
     */
    private int mScrolledY;
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    private int mTotalItemCount;
    private int bottom;
    private int top;
    private float mDistanceY;
    /**
     * True while the list is scrolled past every article row onto the quote image.
     */
    private boolean isFirst2Bottom = false;
    int scrollStates;

    public ChoiceView() {
    }

    /**
     * Leaves tab, rel_banner and homeView unset. The scroll listeners and the setTabVisible
     * overloads read them, so only the five-argument constructor supplies everything those paths
     * use.
     */
    public ChoiceView(Context context, Activity activity) {
        super(context, activity);
    }

    public ChoiceView(Context context, Activity activity, RelativeLayout rel_banner, TabLayout tab, HomeView homeView) {
        super(context, activity);
        this.tab = tab;
        this.rel_banner = rel_banner;
        this.homeView = homeView;
    }

    /**
     * Inflates the page, the focus header and the footer ad view. It adds only the header;
     * getAdData decides later whether to add the footer.
     */
    @Override
    public void findViewById() {
        view = View.inflate(mContext, R.layout.view_choice, null);
        rel_root = (RelativeLayout) findViewById(R.id.rel_root);
        ptListView = (ChoiceZoomListView) findViewById(R.id.pLV_choice);
        ptListView.setPullRefreshEnable(true);
        ptListView.setPullLoadEnable(true);
        // Text for the list's own load-more footer, which is separate from viewFootAd.
        ptListView.getmFooterView().setText("正在努力加载…");

        //headView
        viewtHeadFocus = View.inflate(mContext, R.layout.view_head_choicefocus, null);
        ll_choicefocus = (LinearLayout) viewtHeadFocus.findViewById(R.id.ll_choicefocus);
        txt_head_title = (TextView) viewtHeadFocus.findViewById(R.id.txt_title);
        txt_head_content = (TextView) viewtHeadFocus.findViewById(R.id.tv_activityDesc);
        txt_head_author = (TextView) viewtHeadFocus.findViewById(R.id.txt_author);
        ptListView.addHeaderView(viewtHeadFocus);

        //footerView广告
        viewFootAd = View.inflate(mContext, R.layout.view_foot_choicead, null);
        iv_footAd = (ImageView) viewFootAd.findViewById(R.id.iv_footad);
        txt_next_article_ad = (TextView) viewFootAd.findViewById(R.id.txt_next_article_ad);
        // The footer is added only in the getAdData branch where mrpt1Entity has an image, so this
        // click runs with the ad that was parsed there.
        iv_footAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the ad's target first, then fires both click counters without waiting for
                // them and uploads the ad-click task.
                URIUtils.dispatchByUrl(mActivity, null, mrpt1Entity.getTo_uri());
                AdUtils.incCounterAsyn(mrpt1Entity.getCc3d_uri());
                AdUtils.incCounterAsyn(mrpt1Entity.getCc_uri());
                UploadTaskUtils.uploadClickADTask(mActivity);
            }
        });

        initEmptyView();

    }

    /**
     * Wires the network-error image as a retry: it hides both empty layouts, shows the list again
     * and asks it to show its header and refresh.
     */
    private void initEmptyView() {
        app_empty_exception_fl = (FrameLayout) findViewById(R.id.app_empty_exception_fl);
        app_empty_exception = (ImageView) findViewById(R.id.iv_network_error);
        app_empty_nodatas_one_fl = (FrameLayout) findViewById(R.id.app_empty_nodatas_one_fl);

        app_empty_exception.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteEmptyView();
                ptListView.setVisibility(View.VISIBLE);
                ptListView.showHeaderAndRefresh();
            }
        });
    }

    /**
     * Hides both the error and no-data layouts; getData's success path calls it before deciding
     * which one, if any, to show.
     */
    private void deleteEmptyView() {
        app_empty_exception_fl.setVisibility(View.GONE);
        app_empty_nodatas_one_fl.setVisibility(View.GONE);
    }

    /**
     * Built in setListener and fed every touch event by the list's touch listener.
     */
    private GestureDetector gestureDetector;

    public LinearLayout getLl_time() {
        return ptListView.getLl_time();
    }

    public LinearLayout getLl_month() {
        return ptListView.getLl_month();
    }

    /**
     * Attaches every list listener. It needs findViewById to have run first, and homeView set,
     * because the callbacks call into it.
     */
    @Override
    public void setListener() {
        ptListView.setPullAndRefreshListViewListener(this);
        ll_choicefocus.setOnClickListener(this);
        // Forwards each offset to homeView, then decides whether the page counts as scrolled to
        // the quote image.
        ptListView.setOnScrollYListener(new ChoiceZoomListView.OnScrollYListener() {
            @Override
            public void onScrollY(int scrolledY, boolean b) {
                mScrolledY = scrolledY;
                homeView.onScrollY(scrolledY, false, mFirstVisibleItem);

                if ((articleList != null && articleList.size() > 0)) {
                    // allItemHeight is recomputed only when scrolling goes idle, so this uses the
                    // value from the last idle. For example, with 5 articles it also needs the
                    // first visible item to be at least 5, and isQuote must be true.
                    if (mScrolledY >= allItemHeight && mFirstVisibleItem >= articleList.size() && isQuote) {
                        homeView.setBannerAlpha(255f);
                        isFirst2Bottom = true;
                        homeView.setFirst2Bottom(true);
                    } else {
                        isFirst2Bottom = false;
                        homeView.setFirst2Bottom(false);
                    }
                }
            }
        });
        ptListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Runs on every state change; the counter and tab logic below runs only at idle.
                scrollStates = scrollState;
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Expected list position of the footer ad. With 5 articles and no list ad, the
                    // counters fire once the last visible position reaches 7; when twlb1Entity is
                    // set, the threshold is 8.
                    if (mrpt1Entity != null && articleList != null && articleList.size() > 0) {
                        int lastPosition;
                        if (twlb1Entity == null) {
                            lastPosition = articleList.size() + 2;
                        } else {
                            lastPosition = articleList.size() + 3;
                        }

                        if (view.getLastVisiblePosition() >= lastPosition && !hasCount) {
                            hasCount = true;
                            // 统计数
                            String vcUri1 = mrpt1Entity.getVc_uri();
                            if (vcUri1 != null && !"".equals(vcUri1) && !"null".equals(vcUri1)) {
                                AdUtils.incCounterAsyn(vcUri1);
                            }
                            // 3Dtouch统计
                            String vc3dUri1 = mrpt1Entity.getVc3d_uri();
                            if (vc3dUri1 != null && !"".equals(vc3dUri1) && !"null".equals(vc3dUri1)) {
                                AdUtils.incCounterAsyn(vc3dUri1);
                            }
                        }
                    }

                    // The first child is checked only to make sure the list has laid out rows
                    // before heights are measured.
                    View c = ptListView.getChildAt(0);

                    if (c != null && (articleList != null && articleList.size() > 0)) {
                        int articleSize = articleList.size();
                        // Total height of the first articleSize + 1 items. It is stored in the
                        // field so that onScrollY can reuse it between idle states.
                        allItemHeight = ptListView.getAllItemHeight(articleSize + 1);

                        if ((mScrolledY >= allItemHeight) && mFirstVisibleItem >= articleSize && isQuote) {
                            homeView.setBannerAlpha(255f);
                            isFirst2Bottom = true;
                            homeView.setFirst2Bottom(true);
                        } else {
                            isFirst2Bottom = false;
                            homeView.setFirst2Bottom(false);
                        }

                        // hasAdvertisement is set per load in getData; without it the tabs are
                        // always shown.
                        if (hasAdvertisement) {
                            int height = ptListView.getAllItemHeight(3);
                            //banner图片出现
                            if (articleSize < mFirstVisibleItem) {
                                //ad在首页消失
                                if (mScrolledY >= height && !isFirst2Bottom && mFirstVisibleItem <= 3) {
                                    setTabVisible(View.GONE, View.GONE, View.GONE);
                                    isAD = true;
                                } else {
                                    isAD = false;
                                    setTabVisible(View.VISIBLE, View.VISIBLE, View.VISIBLE);
                                }
                            } else {
                                // banner图片未出现
                                if (mScrolledY == height && mFirstVisibleItem >= 2 && !isFirst2Bottom) {
                                    //首页消失
                                    setTabVisible(View.GONE, View.GONE, View.GONE, View.GONE);
                                    isAD = true;
                                } else {
                                    isAD = false;
                                    setTabVisible(View.VISIBLE, View.VISIBLE, View.VISIBLE);
                                }
                            }

                        } else {
                            isAD = false;
                            setTabVisible(View.VISIBLE, View.VISIBLE, View.VISIBLE);
                        }
                    }
                }

                // Runs on every scroll-state change, not just idle, so the zoom header always
                // returns to its resting height.
                ptListView.resetHeaderHeight();
                ptListView.endScraling();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // These values are kept for checkForPosition, which runs on finger lift and has no
                // scroll event of its own.
                mFirstVisibleItem = firstVisibleItem;
                mVisibleItemCount = visibleItemCount;
                mTotalItemCount = totalItemCount;

                View c = view.getChildAt(0);

                if (c != null) {
                    // Top and bottom of the first visible child, relative to the list. Top is
                    // negative once that child is partly scrolled off.
                    bottom = view.getChildAt(0).getBottom();
                    top = view.getChildAt(0).getTop();
                }

            }
        });

        // onScroll only records the distance and returns false, so the list still scrolls
        // normally.
        gestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                    float distanceY) {
                mDistanceY = distanceY;
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A downward fling faster than 150 px/s snaps back to the first visible item, or
                // to 0 when it is below 2. An upward fling faster than 150 px/s moves on one item.
                if (velocityY > 150) {
                    //向下
                    ptListView.smoothScrollToPosition(mFirstVisibleItem < 2 ? 0 : mFirstVisibleItem);
                } else if (velocityY < -150) {
                    //向上
                    ptListView.smoothScrollToPosition(mFirstVisibleItem + 1);
                }
                return false;
            }
        });
        // On ACTION_UP, checkForPosition runs before the detector sees the event. A fling
        // recognised on the same UP then issues its own smoothScrollToPosition afterwards.
        ptListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //相对ListView的点击事件
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_UP:
                        checkForPosition();
                        break;

                }
                return gestureDetector.onTouchEvent(event);
            }
        });
    }


    /**
     * Whether the tabs were last hidden for the ad; onResume restores that state.
     */
    private boolean isAD;

    /**
     * Height of the article rows plus one, measured at scroll idle; onScrollY compares mScrolledY
     * against it.
     */
    private int allItemHeight;


    /**
     * 根据不同状况的显示隐藏控件
     */
    private void setTabVisible(int isTabVisible, int isLlTimeVisible, int isTxtInfoVisible, int redCircleVisible) {
        Log.d("cww310", "redCircleVisible:" + redCircleVisible);
        if (redCircleVisible == View.GONE) {
            homeView.iv_red_tip.setVisibility(redCircleVisible);
        } else {
            homeView.iv_red_tip.setVisibility(View.VISIBLE);
        }
        homeView.tabs.setVisibility(isTabVisible);
        homeView.ll_time.setVisibility(isLlTimeVisible);
        homeView.txt_info.setVisibility(isTxtInfoVisible);
    }

    /**
     * The red tip follows homeView.isReadVisible instead of an argument, so the tip is restored
     * when the tabs come back.
     */
    private void setTabVisible(int isTabVisible, int isLlTimeVisible, int isTxtInfoVisible) {
        if (homeView.isReadVisible) {
            homeView.iv_red_tip.setVisibility(View.VISIBLE);
        } else {
            homeView.iv_red_tip.setVisibility(View.GONE);
        }
        homeView.tabs.setVisibility(isTabVisible);
        homeView.ll_time.setVisibility(isLlTimeVisible);
        homeView.txt_info.setVisibility(isTxtInfoVisible);
    }

    /**
     * Snaps to an item when the finger lifts. At item 0 the distance is made non-negative, so the
     * upward branch always runs there. In the upward branch, the view moves on once more than half
     * a screen of the first child is off, counting the focus block at item 0; otherwise it stays,
     * except that item 1 goes to 2. Example: half a screen of 960, first visible 4 and top -1000
     * gives 1000 >= 960, so it scrolls to 5.
     */
    private void checkForPosition() {
        smoothPosition = 0;
        int ll_choicefocusHeight = ll_choicefocus.getHeight();
        if (mFirstVisibleItem == 0) {
            mDistanceY = Math.abs(mDistanceY);
        }
        if (mDistanceY >= 0) {
            if (mFirstVisibleItem == 0 && Math.abs(top) + ll_choicefocusHeight >= Env.screenHeight / 2) {
                smoothPosition = mFirstVisibleItem >= 2 ? mFirstVisibleItem + 1 : 2;
                ptListView.smoothScrollToPosition(smoothPosition);
            } else if (Math.abs(top) >= Env.screenHeight / 2) {
                smoothPosition = mFirstVisibleItem >= 2 ? mFirstVisibleItem + 1 : 2;
                ptListView.smoothScrollToPosition(smoothPosition);
            } else {
                if (mFirstVisibleItem == 0) {
                    smoothPosition = 0;
                    ptListView.smoothScrollToPosition(smoothPosition);
                } else if (mFirstVisibleItem == 1) {
                    smoothPosition = 2;
                    ptListView.smoothScrollToPosition(smoothPosition);
                } else {
                    smoothPosition = mFirstVisibleItem < 2 ? 0 : mFirstVisibleItem;
                    ptListView.smoothScrollToPosition(smoothPosition);
                }
            }
        } else if (mDistanceY <= 0) {
            // Downward movement: it stays on the first visible item while that item's bottom is at
            // least half a screen down, and otherwise goes to the next item, with 0 staying 0.
            if (bottom >= Env.screenHeight / 2) {
                smoothPosition = mFirstVisibleItem;
                ptListView.smoothScrollToPosition(smoothPosition);
            } else {
                smoothPosition = mFirstVisibleItem == 0 ? 0 : mFirstVisibleItem + 1;
                ptListView.smoothScrollToPosition(smoothPosition);
            }
        }
    }


    /**
     * These getters return null until findViewById has created the list.
     */
    public TextView getTxt_time() {
        if (ptListView != null) {
            return ptListView.getTxt_time();
        } else {
            return null;
        }
    }

    public ImageView getFocusCircle1() {
        if (ptListView != null) {
            return ptListView.getFocusCircle1();
        } else {
            return null;
        }
    }

    public ImageView getFocusCircle2() {
        if (ptListView != null) {
            return ptListView.getFocusCircle2();
        } else {
            return null;
        }
    }

    /**
     * Pull-down reloads the previous date in dateList with FORCE_NETWORK and re-enables pull-up.
     * onSuccess turns pull-up off when a load-more reply has no next date.
     */
    @Override
    public void onRefresh() {//下拉刷新
        isFromQuote = false;
        if (choiceAdapter != null) {
            choiceAdapter.setHasShow(false);
        }
        isScrollToFirst = false;
        loadData(false, true);
        hasCount = false;
        // 下拉刷新的时候把加载更多设为可继续加载的
        ptListView.setPullLoadEnable(true);
    }

    public int count = 0;
    public int times = 0;
    private int sp = 1;

    /**
     * Pull-up loads the next date in dateList. count rises only when the network is available, and
     * a negative value is reset to zero first.
     */
    @Override
    public void onLoadMore() {//加载更多
        if (choiceAdapter != null) {
            choiceAdapter.setHasShow(false);
        }
        isScrollToFirst = false;
        hadLoadMore = true;
        isFromQuote = false;
        if (count < 0 && NetworkUtils.isNetworkAvailable(mContext)) {
            count = 0;
        }
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            count++;
        }
        times = 0;
        hasCount = false;
        loadData(true, true);
    }

    /**
     * Refreshes use FORCE_NETWORK, and the first load from initView uses CACHE_FIRST. Pull-down
     * takes preDate and pull-up takes nextDate, and each of those moves curIndex.
     */
    protected void loadData(boolean isLoadMore, boolean isRefresh) {
        this.isLoadMore = isLoadMore;
        HttpManager.RequestType type = HttpManager.RequestType.CACHE_FIRST;
        if (isRefresh) {
            type = HttpManager.RequestType.FORCE_NETWORK;
        } else {
            type = HttpManager.RequestType.CACHE_FIRST;
        }
        if (!isLoadMore) {// 下拉
            getData(preDate(), type);
        } else {// 上拉
            getData(nextDate(), type);
        }
    }

    public String subjectText = "";

    /**
     * Moves curIndex forward when a later date is known and records which step it was. Otherwise
     * it returns the last date without moving. Example: with ["", A] and curIndex 0, it returns A
     * and sets curIndex to 1; a second call returns A again.
     */
    private String nextDate() {
        String date = "";
        if (dateList.size() > (curIndex + 1)) {
            if (curIndex == 0) {
                Mofang.onEvent(mActivity, "首页天数切换", "第一天切换至第二天");
            } else if (curIndex == 1) {
                Mofang.onEvent(mActivity, "首页天数切换", "滑动大于等于三天");
            }
            date = dateList.get(++curIndex);
        } else {
            date = dateList.get(dateList.size() - 1);
        }
        return date;
    }


    /**
     * reset runs before the decrement, so history is only cleared when curIndex is already 0.
     * Example: at index 2 it returns dateList[1]. At 0 it clears the history to [""] and returns
     * "", which reloads the first page.
     */
    private String preDate() {
        isUpAnim = false;
        reset();
        String date = "";
        if (curIndex == 0) {
            date = "";
        } else {
            isUpAnim = true;
            date = dateList.get(--curIndex);
        }
        return date;
    }

    /**
     * Scans the whole list and appends the date only if it is not present, so reloading a day does
     * not grow the history.
     */
    private void addDate(String nextDate) {
        boolean tag = false;
        for (int i = 0; i < dateList.size(); i++) {
            if (nextDate.equals(dateList.get(i))) {
                tag = true;
            }
        }
        if (!tag) {
            dateList.add(nextDate);
        }
    }


    @Override
    public void init() {
        initView("");
    }

    /**
     * Rebuilds the date history and the adapter. getAdData runs synchronously before any data
     * load, so the footer and quote state exist before rows arrive. A non-empty date is loaded
     * directly with CACHE_FIRST and does not touch curIndex or dateList.
     */
    public void initView(String date) {
        dateList = new ArrayList<String>();
        sevenDateList = new ArrayList<String>();
        reset();

        choiceAdapter = new ChoiceAdapter(mContext);
        ptListView.setAdapter(choiceAdapter);
        //广告入口
        getAdData();
        choiceAdapter.setOnImageViewDownListener(new ChoiceAdapter.OnImageViewDownListener() {
            @Override
            public void loadNextDayData(String nextDate) {
                isFromQuote = true;
                getData(nextDate(), HttpManager.RequestType.FORCE_NETWORK);
            }
        });
        if (!TextUtils.isEmpty(date)) {
            getData(date, HttpManager.RequestType.CACHE_FIRST);
        } else {
            loadData(false, false);
        }
    }


    /**
     * 获取所有库存列表
     */
    private void getAllInventoryList() {

        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("isAll", String.valueOf(1));

        Map<String, String> headers = new HashMap<>();
        if (AccountUtils.isLogin()) {
            String sessionId = AccountUtils.getLoginAccount().getSessionId();
            headers.put("Cookie", Config.COMMON_SESSION_ID + "=" + sessionId);
        }
        HttpJsonToData.getT(Urls.INVENTORY_LIST, InventoryList.class, HttpManager.RequestType.FORCE_NETWORK, "", headers, bodyMap,
                new HttpJsonToData.HttpCallBack<InventoryList>() {
                    @Override
                    public void onSuccess(InventoryList inventoryList) {
                        super.onSuccess(inventoryList);
                        List<InventoryList.DataEntity> inventoryListData = inventoryList.getData();
                        choiceAdapter.setInventoryListData(inventoryListData);
                    }

                    @Override
                    public void onFailure(String content) {
                        super.onFailure(content);
                        ToastUtils.show(mActivity, "加载失败", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                    }
                });
    }

    /**
     * 广告
     */
    private void getAdData() {
        try {
            HttpManager.PCResponse response = HttpManager.getInstance().syncRequest(
                    Urls.ADVERTISEMENT, HttpManager.RequestType.FORCE_CACHE,
                    HttpManager.RequestMode.GET, null, null, null);
            if (response != null) {
                String jsonString = response.getResponse();

                if (jsonString != null && !"".equals(jsonString)) {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    //首页广告
                    twlb1Entity = AdUtils.getTwlb1Entity(jsonObject);

                    //底部广告
                    mrpt1Entity = AdUtils.getMrpt1Entity(jsonObject);


                    // Three cases. An image ad hides the quote, adds the footer and loads the
                    // image. With no image ad and no focusImage, the quote is hidden and the
                    // footer is removed. The quote is shown only when no image ad exists and
                    // focusImage was kept from an earlier load.
                    if ((mrpt1Entity != null && !cn.com.syrerel.choice.utils.TextUtils.isEmpty(mrpt1Entity.getImage())) || focusImage == null) {
                        if (mrpt1Entity != null && !cn.com.syrerel.choice.utils.TextUtils.isEmpty(mrpt1Entity.getImage())) {
                            choiceAdapter.setQuoteVisible(false);
                            isQuote = false;
                            ptListView.addFooterView(viewFootAd);
                            if (!cn.com.syrerel.choice.utils.TextUtils.isEmpty(mrpt1Entity.getImage())) {
                                ImageLoader.load(mrpt1Entity.getImage(), iv_footAd, new ImageLoaderConfig.Builder().setImageDefault(R.color.color_999999).build(), null);
                            }
                        } else {
                            if (choiceAdapter != null) {
                                choiceAdapter.setQuoteVisible(false);

                            }
                            isQuote = false;
                            if (viewFootAd != null) {
                                ptListView.removeFooterView(viewFootAd);
                            }

                        }
                    } else {
                        choiceAdapter.setQuoteVisible(true);
                        isQuote = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only at curIndex 0 does it reset the history to [""]; deeper positions keep their dates.
     */
    private void reset() {
        if (curIndex == 0) {
            dateList.clear();
            dateList.add("");
        }
    }

    /**
     * Affects the TabLayout given to the constructor, not HomeView's tabs.
     */
    private void setTabVisible(int visibility) {
        tab.setVisibility(visibility);

    }

    public boolean temp;

    private boolean hadLoadMore; //判断是否上拉刷新

    private int smoothPosition = 0;

    private boolean isQuote = false; //有无大图
    /**
     * Set on each load in getData and read at every scroll idle to decide whether the tabs may
     * hide.
     */
    private boolean hasAdvertisement;//有无引流的文章和广告
    /**
     * Cleared after a load-more or a past-day quote load, and set again by a refresh of today's
     * page.
     */
    public boolean isFirst2Fresh = true; //判断下拉刷新是否是从第一页下拉刷新控制自动跳相关逻辑的

    /**
     * 获取推荐文章
     *
     * @param date
     */
    public void getData(final String date, HttpManager.RequestType requestType) {
        HomeView.isHeaderPosition = true;
        String appVersion = Env.versionName.replace(".", "");
        isLoading = true;
        Map<String, String> bodyMap = new HashMap<String, String>();
        bodyMap.put("date", date);
        bodyMap.put("appVersion", appVersion);
        Map<String, String> headerMap = new HashMap<String, String>();
        String sessionID = "";
        if (AccountUtils.isLogin()) {
            sessionID = AccountUtils.getLoginAccount().getSessionId();
        }
        headerMap.put("Cookie", Config.COMMON_SESSION_ID + "=" + sessionID);
        HttpJsonToData.getT(Urls.DAILYARTICLES, DailyArticles.class, requestType, "", headerMap, bodyMap, new HttpJsonToData.HttpCallBack<DailyArticles>() {
            @Override
            public void onSuccess(DailyArticles dailyArticles) {
                super.onSuccess(dailyArticles);
                isLoading = false;

                // isLoading is cleared before this check, so it is reset even when the view has no
                // context.
                if (mContext == null) {
                    return;
                }
                setTabVisible(View.VISIBLE);
                // Runs before the response is checked: the focus block is hidden and the old rows
                // and ad are dropped, so a day with no articles shows the empty view below.
                clearCache();
                deleteEmptyView();
                // A missing reply or data shows the no-data view and stops whichever indicator
                // matches isLoadMore.
                if (dailyArticles == null || dailyArticles.getData() == null) {
                    showNoData();
                    if (isLoadMore) {
                        ptListView.stopLoadMore();
                    } else {
                        ptListView.stopRefresh(true);
                    }
                    return;
                }

                if (dailyArticles.getData().getDate() != null) {
                    currentDate = dailyArticles.getData().getDate();
                    homeView.setDate(dailyArticles.getData().getDate());
                } else {
                    homeView.setDate("");
                }
                // A reply without a focus article clears the header image and texts, not just the
                // block's visibility.
                if (dailyArticles.getData() != null
                        && dailyArticles.getData().getFocusArticle() != null) {
                    addHeadFocus(dailyArticles.getData().getFocusArticle());
                } else {
                    clearHeader();
                }

                if (dailyArticles.getData() != null
                        && dailyArticles.getData().getArticleList() != null
                        && dailyArticles.getData().getArticleList().size() > 0) {
                    isQuote = false;
                    articleList = dailyArticles.getData().getArticleList();
                    //处理广告，添加。
                    if (date.equals("") && twlb1Entity != null) {
                        choiceAdapter.setAd(twlb1Entity);
                        isFistPage = true;
                        hasAdvertisement = true;
                    } else {
                        hasAdvertisement = false;
                        choiceAdapter.setAd(null);
                        isFistPage = false;
                    }
                    // With fewer than two articles, the extension handling and the focus-image row
                    // are both skipped, so isQuote stays false.
                    if (articleList != null && articleList.size() > 1) {
                        Article article = articleList.get(1);
                        String url = article.getUrl();
                        String type = article.getType();
                        if (cn.com.syrerel.choice.utils.TextUtils.isEmpty(url) && !"extension".equals(type)) {
                            if (date.equals("") && twlb1Entity != null) {
                                article.setType("");
                                // The same Article object, with its type cleared, is inserted
                                // again at index 1, so it fills positions 1 and 2. This only
                                // happens when the second article has no url, is not "extension",
                                // and the list ad is shown (today's page with a list ad).
                                articleList.add(1, article);
                                choiceAdapter.setHasExtension(true);
                                hasAdvertisement = true;
                            } else {
                                hasAdvertisement = false;
                            }
                        } else {
                            // When the second article has a url, or is of type "extension", the ad
                            // flag depends only on that type.
                            if (!"extension".equals(type)) {
                                hasAdvertisement = false;
                            } else {
                                hasAdvertisement = true;
                            }
                        }

                        // The focus image becomes the last row with type "focusImage"; the author
                        // is stored as that row's title.
                        if (dailyArticles.getData() != null && dailyArticles.getData().getFocusImage() != null) {
                            isQuote = true;
                            focusImage = dailyArticles.getData().getFocusImage();
                            Article article2 = new Article();
                            article2.setImageUrl(focusImage.getImageUrl());
                            article2.setDesc(focusImage.getDesc());
                            article2.setArticleID(focusImage.getFocusID());
                            article2.setTitle(focusImage.getAuthor());
                            article2.setType("focusImage");
                            articleList.add(articleList.size(), article2);
                            choiceAdapter.setSubjectText(focusImage.getSubjectFocusText());
                            choiceAdapter.setDate(dailyArticles.getData().getDate(), dailyArticles.getData().getNextDate());
                        } else {
                            isQuote = false;
                        }
                    }
                    choiceAdapter.setData(articleList);
                } else {
                    showNoData();
                }
                if (dailyArticles.getData() != null
                        && !cn.com.syrerel.choice.utils.TextUtils.isEmpty(dailyArticles.getData().getNextDate())) {
                    // The reply's yyyy-MM-dd next date is shown as MM.dd in red in the footer
                    // prompt. If parsing fails, the prompt shows an empty date.
                    nextDate = dailyArticles.getData().getNextDate();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat sdf1 = new SimpleDateFormat("MM.dd");
                    String timeDay = "";
                    try {
                        timeDay = sdf1.format(sdf.parse(nextDate));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    txt_next_article_ad.setText(Html.fromHtml("看看 <font color='#cf0010'>" + timeDay + "</font> 精选"));
                    addDate(nextDate);
                } else {
                    // A load-more reply with no next date ends paging until onRefresh re-enables
                    // it.
                    if (isLoadMore) {
                        txt_next_article_ad.setText(Html.fromHtml("下面没有文章了"));
                        ptListView.setPullLoadEnable(false);
                    }
                }
                if (!isLoadMore) {
                    ptListView.stopRefresh(true);

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String currentDate = sdf.format(new Date());
                    // Today means an empty date or one equal to the device's yyyy-MM-dd date.
                    if (cn.com.syrerel.choice.utils.TextUtils.isEmpty(date) || currentDate.equals(date)) {
                        // isFirst2Fresh puts today's page at the top. Otherwise, unless it came
                        // from the quote image, the list jumps to the reply's list size plus 2 and
                        // the flag is set again.
                        if (isFirst2Fresh) {
                            ptListView.setSelection(0);
                        } else {
                            if (isFromQuote) {
                                ptListView.setSelection(0);
                            } else if (dailyArticles.getData().getArticleList() != null) {
                                int contentSize = dailyArticles.getData().getArticleList().size();
                                ptListView.setSelection(contentSize + 2);
                            }
                            isFirst2Fresh = true;


                        }
                    } else {
                        // For a past day, a quote-image load starts at the top and clears
                        // isFirst2Fresh; any other load jumps to the reply's list size plus 2.
                        if (isFromQuote) {
                            ptListView.setSelection(0);
                            isFirst2Fresh = false;
                        } else if (dailyArticles.getData().getArticleList() != null) {
                            int contentSize = dailyArticles.getData().getArticleList().size();
                            ptListView.setSelection(contentSize + 2);
                        }

                    }
                } else {
                    ptListView.stopLoadMore();
                    ptListView.setSelection(0);
                    isFirst2Fresh = false;
                }
                // Pending ticks are removed first, so only one chain of each countdown runs. Both
                // restart one second later.
                if (handler != null) {
                    handler.removeMessages(1);
                    handler.removeMessages(4);
                    handler.sendEmptyMessageDelayed(1, 1000);
                    handler.sendEmptyMessageDelayed(4, 1000);
                }
                // Uses the stored focus article, which can belong to an earlier reply when this
                // one had none.
                if (focusArticle != null) {
                    subjectText = focusArticle.getSubjectText();
                    ptListView.updateSubjectText(subjectText);
                }
            }

            @Override
            public void onFailure(String content) {
                super.onFailure(content);
                if (mContext == null) {
                    return;
                }
                isLoading = false;
                setTabVisible(View.VISIBLE);
                // On failure clearCache is not called, so earlier rows stay. The error view is set
                // only when there are no rows.
                if (isLoadMore) {
                    ptListView.stopLoadMore();
                } else {
                    ptListView.stopRefresh(true);
                }
                if (articleList == null || articleList.size() == 0) {
                    ptListView.setEmptyView(app_empty_exception_fl);
                }

            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                if (mContext == null) {
                    return;
                }
                isLoading = false;
                setTabVisible(View.VISIBLE);
                if (isLoadMore) {
                    ptListView.stopLoadMore();
                } else {
                    ptListView.stopRefresh(true);
                }
                if (articleList == null || articleList.size() == 0) {
                    ptListView.setEmptyView(app_empty_exception_fl);
                }

            }
        });
    }

    /**
     * Used when a reply has no focus article; it clears the zoom image and all three texts, then
     * hides the block.
     */
    private void clearHeader() {
        ptListView.getZoomView().setImageDrawable(null);
        txt_head_title.setText("");
        txt_head_content.setText("");
        txt_head_author.setText("");
        ll_choicefocus.setVisibility(View.GONE);
    }

    /**
     * Gives the adapter a fresh empty list and drops the list ad; the header texts stay and are
     * only hidden.
     */
    private void clearCache() {
        ll_choicefocus.setVisibility(View.GONE);
        articleList = new ArrayList<>();
        choiceAdapter.setData(articleList);
        choiceAdapter.setAd(null);
    }

    private void showNoData() {
        ptListView.setEmptyView(app_empty_nodatas_one_fl);
    }


    /**
     * Caches the article for clicks and subject text, loads or clears the zoom image and replaces
     * the zoom click listener on each call. The block is hidden only when the title, description
     * and author are all empty; the subtitles do not count.
     */
    private void addHeadFocus(final FocusArticle focusArticle) {

        if (focusArticle == null) {
            ll_choicefocus.setVisibility(View.GONE);
        } else {
            this.focusArticle = focusArticle;
            if (!cn.com.syrerel.choice.utils.TextUtils.isEmpty(focusArticle.getFocusImageUrl())) {
                if (ptListView.getZoomView() != null) {
                    ptListView.getZoomView().setVisibility(View.VISIBLE);
                    ImageLoader.load(focusArticle.getFocusImageUrl(), ptListView.getZoomView(), null, null);
                }
            } else {
                if (ptListView.getZoomView() != null) {
                    ptListView.getZoomView().setImageDrawable(null);
                }
            }
            ptListView.getZoomView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (focusArticle != null) {
                        Mofang.onEvent(mActivity, "index_user_behavior", "文章点击");
                        Bundle bundle = new Bundle();
                        int articleID = focusArticle.getArticleID();
                        bundle.putInt("articleID", articleID);
                        IntentUtils.startActivity(mActivity, ArticleActivity.class, bundle);
                    }
                }
            });

            String subTitle1 = focusArticle.getSubTitle1();
            String subTitle2 = focusArticle.getSubTitle2();
            if (!cn.com.syrerel.choice.utils.TextUtils.isEmpty(subTitle1) && !cn.com.syrerel.choice.utils.TextUtils.isEmpty(subTitle2)) {
                // Both subtitles give a two-line title. Otherwise the title is wrapped by
                // splitTitle.
                txt_head_title.setText(subTitle1 + "\n" + subTitle2);
            } else {
                if (!cn.com.syrerel.choice.utils.TextUtils.isEmpty(focusArticle.getTitle())) {
                    txt_head_title.setText(splitTitle(focusArticle.getTitle()));
                } else {
                    txt_head_title.setText("");
                }
            }

            if (!cn.com.syrerel.choice.utils.TextUtils.isEmpty(focusArticle.getDesc())) {
                txt_head_content.setText(focusArticle.getDesc());
            } else {
                txt_head_content.setText("");
            }
            if (!cn.com.syrerel.choice.utils.TextUtils.isEmpty(focusArticle.getAuthorName())) {
                txt_head_author.setText(focusArticle.getAuthorName());
            } else {
                txt_head_author.setText("");
            }
            if (cn.com.syrerel.choice.utils.TextUtils.isEmpty(focusArticle.getTitle())
                    && cn.com.syrerel.choice.utils.TextUtils.isEmpty(focusArticle.getDesc())
                    && cn.com.syrerel.choice.utils.TextUtils
                    .isEmpty(focusArticle.getAuthorName())) {
                ll_choicefocus.setVisibility(View.GONE);
            } else {
                ll_choicefocus.setVisibility(View.VISIBLE);
            }
        }
    }

    private String s1, s2;

    /**
     * 权重 eng=0.5 chinese=1
     */
    public String splitTitle(String s) {

        String en = "[a-z,A-Z]";
        double value_len = 0;
        int lenth = s.length();
        String content = null;

        for (int i = 0; i < lenth; i++) {
            String ss = s.substring(i, i + 1);
            if (ss.matches(en)) {
                value_len = value_len + 0.5;
            } else {
                value_len = value_len + 1;
            }
            if (value_len >= 7.5) {
                //跳出循环
                s1 = s.substring(0, i + 1);
                s2 = s.substring(i + 1, s.length());

                content = s1 + "\n" + s2;
                break;
            }
        }

        // Titles that never reach the limit are returned unchanged; an empty string returns an
        // empty string.
        if (value_len < 7.5) {
            s1 = s;
            s2 = "";
            content = s1;
        }
        return content;

    }


    @Override
    public void onResume() {
        Mofang.onResume(mActivity, "首页(精选)");

        com.imofan.android.basic.Mofang.onExtEvent(mContext, 4075, "page", "", 0, null, "", "");// 首页(精选)
        CountUtils.incCounterAsyn(2415, "", Count.DEVIEC_ID);// 首页(精选)
        if (shareDialog != null && shareDialog.isShowing()
                && shareDialog.getShareStatues()) {
            shareDialog.cancle();
        }
        if (isAD) {
            setTabVisible(View.GONE, View.GONE, View.GONE);
        } else {
            setTabVisible(View.VISIBLE, View.VISIBLE, View.VISIBLE);
        }
        if (isFirst2Bottom && isQuote) {
            homeView.setBannerAlpha(255f);
        }
        if (choiceAdapter != null) {
            handler.removeMessages(1);
            handler.removeMessages(4);
            handler.sendEmptyMessageDelayed(1, 1000);
            handler.sendEmptyMessageDelayed(4, 1000);
        }
        if (AccountUtils.isLogin()) {
            getAllInventoryList();
            if (choiceAdapter != null) {
                choiceAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onPause() {
        Mofang.onPause(mActivity);
        setTabVisible(View.VISIBLE, View.VISIBLE, View.VISIBLE);
        if (choiceAdapter != null) {
            choiceAdapter.setHasShow(false);
        }
        handler.removeMessages(1);
        handler.removeMessages(4);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_choicefocus://头条
                if (focusArticle != null) {

                    Mofang.onEvent(mActivity, "index_user_behavior", "文章点击");
                    Bundle bundle = new Bundle();
                    int articleID = focusArticle.getArticleID();
                    bundle.putInt("articleID", articleID);
                    IntentUtils.startActivity(mActivity, ArticleActivity.class, bundle);
                }
                break;
        }
    }


    /**
     * Two independent one-second chains. What 1 ticks countDownTime and what 4 ticks
     * countDownEndTime; each stops when its method returns 0, and otherwise redraws the rows and
     * schedules the next tick. The no-argument Handler binds to the looper of the thread that
     * builds this view.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                result = choiceAdapter.countDownTime();
                if (0 == result) {
                    handler.removeMessages(1);
                } else {
                    choiceAdapter.notifyDataSetChanged();
                    handler.sendEmptyMessageDelayed(1, 1000);
                }
            } else if (msg.what == 4) {
                endResult = choiceAdapter.countDownEndTime();
                if (endResult == 0) {
                    handler.removeMessages(4);
                } else {
                    choiceAdapter.notifyDataSetChanged();
                    handler.sendEmptyMessageDelayed(4, 1000);
                }
            }
        }
    };

}
