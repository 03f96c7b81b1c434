/*
 * Adds pull-to-refresh and load-more to ListView. While the list is at the top, onTouchEvent grows
 * the header content by the finger's movement divided by 1.8. Releasing past 60dp calls
 * startRefresh; otherwise the header closes. Load-more starts from a footer tap, an upward drag
 * ending with the last position visible, or scrolling stopping there. It is guarded by
 * mEnablePullLoad, mPullLoading, mPullRefreshing and the footer's state. The host must call
 * stopRefresh, stopLoadMore or notMoreData when its work ends, because those flags block new
 * requests until then.
 */
package cn.com.syrerel.choice.widget.refreshlist;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 列表自带两个头部：下拉刷新头和其下的阴影条，所以数据从位置 2 开始；底部是加载更多视图。
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * The header grows by the finger's movement divided by this, so a 90px drag opens it 50px.
     */
    private static final float OFFSET_RADIO = 1.8f; // 下拉阻尼
    private static final String PREF_NAME = "PullToRefresh";

    private LinearLayout mHeaderView;
    private LinearLayout mHeaderContent;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private View mShadowView;
    private PullToRefreshListViewFooter mFooterView;

    /**
     * Header heights above this show 松开刷新 and trigger a refresh on release.
     */
    private int mRefreshHeight; // 松手即刷新的高度
    private int mShadowHeight;
    private int mTouchSlop;
    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad;
    private boolean mPullRefreshing;
    private boolean mPullLoading;
    private boolean mIsFooterReady;
    /**
     * -1 means no gesture is in progress; a MOVE that arrives first sets both values itself.
     */
    private float mLastY = -1;
    private float mDownY = -1;
    /**
     * Key in shared preferences for the last refresh time, so lists with different tags keep
     * separate times.
     */
    private String timeTag = "";
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private PullAndRefreshListViewListener pullAndRefreshListViewListener;
    private OnScrollYListener onScrollYListener;
    private AbsListView.OnScrollListener mOnScrollListener;
    /** 各位置条目的高度，用于估算滑动距离 */
    private SparseIntArray mItemHeights = new SparseIntArray();

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        float density = getResources().getDisplayMetrics().density;
        // 60dp and 3dp are converted to pixels once here; the touch slop is the platform's minimum
        // drag distance.
        mRefreshHeight = (int) (60 * density);
        mShadowHeight = (int) (3 * density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // 下拉刷新头：外层高度随内容变化，内容高度为 0 时不可见
        mHeaderView = new LinearLayout(context);
        mHeaderView.setOrientation(LinearLayout.VERTICAL);
        mHeaderContent = new LinearLayout(context);
        mHeaderContent.setOrientation(LinearLayout.VERTICAL);
        mHeaderContent.setGravity(Gravity.CENTER);
        mHeaderHint = new TextView(context);
        mHeaderHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mHeaderHint.setTextColor(Color.parseColor("#333333"));
        mHeaderTime = new TextView(context);
        mHeaderTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        mHeaderTime.setTextColor(Color.parseColor("#999999"));
        mHeaderContent.addView(mHeaderHint);
        mHeaderContent.addView(mHeaderTime);
        // The content starts at height 0, which hides the header. setHeaderHeight later changes
        // only this inner height, and the outer header wraps it.
        mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // Not selectable; as the first header it is position 0, which the pull check tests with
        // getFirstVisiblePosition.
        addHeaderView(mHeaderView, null, false);

        // 刷新头下方的阴影，只在刷新头展开时显示
        mShadowView = new View(context);
        mShadowView.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0x22000000, 0x00000000}));
        mShadowView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        // The shadow is the second header, so adapter data begins at position 2.
        addHeaderView(mShadowView, null, false);

        mFooterView = new PullToRefreshListViewFooter(context);
        // A footer tap goes through the same guards in startLoadMore as the other load-more
        // triggers.
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });

        // The list listens to its own scrolling. The overridden setter below only stores outside
        // listeners, so this listener is never replaced.
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部视图只加一次，并且保证在最后
        if (!mIsFooterReady) {
            // The flag makes repeated setAdapter calls add the footer only once. The footer is
            // added before super.setAdapter so that the wrapped adapter includes it.
            mIsFooterReady = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        // Stored and forwarded from onScroll and onScrollStateChanged.
        mOnScrollListener = l;
    }

    public PullToRefreshListViewFooter getmFooterView() {
        return mFooterView;
    }

    /**
     * 上次刷新时间按这个标记分别保存
     */
    public void setTimeTag(String timeTag) {
        this.timeTag = timeTag;
        // The stored time for the new tag is shown at once.
        updateTimeText();
    }

    public void setPullAndRefreshListViewListener(PullAndRefreshListViewListener listener) {
        this.pullAndRefreshListViewListener = listener;
    }

    public void setOnScrollYListener(OnScrollYListener onScrollYListener) {
        this.onScrollYListener = onScrollYListener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // Disabling closes an open header unless a refresh is running; in that case stopRefresh
        // closes it later.
        if (!enable && !mPullRefreshing) {
            setHeaderHeight(0);
        }
    }

    /**
     * 能否加载更多，可以时显示底部视图
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            // Enabling also clears any load in progress and resets the footer from NO_MORE or
            // HIDDEN to NORMAL, so loads can start again.
            mPullLoading = false;
            mFooterView.setState(PullToRefreshListViewFooter.STATE_NORMAL);
        } else {
            mFooterView.setState(PullToRefreshListViewFooter.STATE_HIDDEN);
        }
    }

    /**
     * 展开刷新头并开始刷新
     */
    public void showHeaderAndRefresh() {
        // The flag is set before setHeaderHeight so that method does not overwrite the hint, which
        // is then set to 正在刷新….
        mPullRefreshing = true;
        setHeaderHeight(mRefreshHeight);
        mHeaderHint.setText("正在刷新…");
        // Scrolls to the top so the opened header is visible.
        setSelection(0);
        if (pullAndRefreshListViewListener != null) {
            pullAndRefreshListViewListener.onRefresh();
        }
    }

    public void stopRefresh(boolean success) {
        // The time is saved only when a refresh was running and succeeded. The header closes in
        // every case, so calling this without a refresh just hides it.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            if (success) {
                // apply() writes in the background but updates the in-memory value at once, so
                // updateTimeText already reads the new time.
                getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                        .putLong(timeTag, System.currentTimeMillis()).apply();
                updateTimeText();
            }
        }
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            // The footer goes back to NORMAL only if it is still LOADING, so a NO_MORE or HIDDEN
            // state set during the load stays.
            if (mEnablePullLoad && mFooterView.getState() == PullToRefreshListViewFooter.STATE_LOADING) {
                mFooterView.setState(PullToRefreshListViewFooter.STATE_NORMAL);
            }
        }
    }

    /**
     * 没有更多数据：底部显示提示，不再自动加载
     */
    public void notMoreData() {
        // The NO_MORE footer state keeps startLoadMore from running until setPullLoadEnable(true)
        // resets it.
        mPullLoading = false;
        mFooterView.setState(PullToRefreshListViewFooter.STATE_NO_MORE);
    }

    public void hideFooterView() {
        // mEnablePullLoad is unchanged, but startLoadMore needs the footer in NORMAL, so no load
        // starts while it is hidden.
        mFooterView.setState(PullToRefreshListViewFooter.STATE_HIDDEN);
    }

    private void startLoadMore() {
        // Example: a scroll-idle trigger during a refresh returns here, and so does one after
        // notMoreData, whose footer is NO_MORE.
        if (!mEnablePullLoad || mPullLoading || mPullRefreshing
                || mFooterView.getState() != PullToRefreshListViewFooter.STATE_NORMAL) {
            return;
        }
        // The flag and footer state are set before calling the listener, so a second trigger
        // during onLoadMore is ignored.
        mPullLoading = true;
        mFooterView.setState(PullToRefreshListViewFooter.STATE_LOADING);
        if (pullAndRefreshListViewListener != null) {
            pullAndRefreshListViewListener.onLoadMore();
        }
    }

    private void startRefresh() {
        // Same order as showHeaderAndRefresh, so the 正在刷新… hint is not replaced; it runs only from
        // a release with the header open at the top.
        mPullRefreshing = true;
        setHeaderHeight(mRefreshHeight);
        mHeaderHint.setText("正在刷新…");
        if (pullAndRefreshListViewListener != null) {
            pullAndRefreshListViewListener.onRefresh();
        }
    }

    private int getHeaderHeight() {
        // The height of the inner content, as last set by setHeaderHeight.
        return mHeaderContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        // Clamped at 0, because an upward move while the header is open subtracts from its height.
        if (height < 0) {
            height = 0;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
        lp.height = height;
        mHeaderContent.setLayoutParams(lp);
        AbsListView.LayoutParams shadowLp = (AbsListView.LayoutParams) mShadowView.getLayoutParams();
        // The shadow is 3dp while any part of the header shows and 0 when it is closed.
        shadowLp.height = height > 0 ? mShadowHeight : 0;
        mShadowView.setLayoutParams(shadowLp);
        // During a refresh the 正在刷新… text is left alone.
        if (!mPullRefreshing) {
            mHeaderHint.setText(height > mRefreshHeight ? "松开刷新" : "下拉刷新");
        }
    }

    private void updateTimeText() {
        // A stored value of 0 means no time was saved, which shows empty text.
        long time = getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getLong(timeTag, 0);
        mHeaderTime.setText(time > 0 ? "最后更新：" + dateFormat.format(new Date(time)) : "");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen Y is used, so the list moving under the finger does not change the
                // measured movement.
                mLastY = ev.getRawY();
                mDownY = mLastY;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                    mDownY = mLastY;
                }
                // Movement is measured since the last event, not since DOWN, so the header follows
                // the finger step by step.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header changes only at the top and not while refreshing. Once it is open,
                // upward moves shrink it too. Example: a 36px move down adds 20px.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // 在顶部下拉：拉开刷新头
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
                    // Keeps the header in view while its height changes.
                    setSelection(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Total drag of the gesture; a negative value means the finger moved up.
                float totalY = mDownY == -1 ? 0 : ev.getRawY() - mDownY;
                mLastY = -1;
                mDownY = -1;
                // An open header takes priority: released past 60dp it refreshes, otherwise, or on
                // CANCEL, it closes. With no header open, an upward drag longer than the touch
                // slop that ends with the last position visible asks for more.
                if (!mPullRefreshing && getHeaderHeight() > 0) {
                    if (mEnablePullRefresh && getHeaderHeight() > mRefreshHeight
                            && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                } else if (totalY < -mTouchSlop && getLastVisiblePosition() == getCount() - 1) {
                    // 已在底部仍向上拉：加载更多
                    startLoadMore();
                }
                break;
            default:
                break;
        }
        // The event still goes to ListView, so normal scrolling and clicks keep working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes both headers and the footer, so this fires when the footer position is
        // visible as scrolling stops.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            // 滑到底部
            startLoadMore();
        }
        // Outside listeners hear the state change after the load-more check.
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
        if (onScrollYListener != null) {
            onScrollYListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // Without children there is no first child to read the top offset from; isListScroll is
        // always true from here.
        if (onScrollYListener != null && getChildCount() > 0) {
            onScrollYListener.onScrollY(computeScrollY(firstVisibleItem), true,
                    firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * 列表滑过的距离：首个可见条目之前各条目的高度之和（没见过的条目按平均高度算）减去首个可见条目的 top
     */
    private int computeScrollY(int firstVisibleItem) {
        // Heights of the visible rows are cached by absolute position, header rows included, and
        // refreshed on every scroll.
        for (int i = 0; i < getChildCount(); i++) {
            mItemHeights.put(firstVisibleItem + i, getChildAt(i).getHeight());
        }
        int sum = 0;
        int known = 0;
        // Positions never seen are counted at the average of the known ones.
        for (int i = 0; i < firstVisibleItem; i++) {
            int height = mItemHeights.get(i, -1);
            if (height >= 0) {
                sum += height;
                known++;
            }
        }
        if (known > 0 && known < firstVisibleItem) {
            // Example: firstVisibleItem 5 with known heights 100, 100 and 120 gives sum 320 and
            // integer average 106, so the two missing rows add 212, for 532. With no known heights
            // the sum stays 0.
            sum += (firstVisibleItem - known) * (sum / known);
        }
        // The first child's top is 0 or negative, so subtracting it adds the part scrolled off:
        // 532 - (-40) = 572.
        return sum - getChildAt(0).getTop();
    }

    /**
     * The host ends onRefresh with stopRefresh, and onLoadMore with stopLoadMore or notMoreData.
     */
    public interface PullAndRefreshListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Receives an estimated scroll distance on every onScroll, plus each scroll state change.
     */
    public interface OnScrollYListener {
        /**
         * @param scrolledY    列表滑过的距离
         * @param isListScroll 是否由列表滚动引起
         */
        void onScrollY(int scrolledY, boolean isListScroll, int firstVisibleItem,
                       int visibleItemCount, int totalItemCount);

        void onScrollStateChanged(AbsListView view, int scrollState);
    }
}
