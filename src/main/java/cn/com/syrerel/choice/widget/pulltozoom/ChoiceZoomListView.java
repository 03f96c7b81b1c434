/*
 * A ListView whose first header is a zoomable pull-to-refresh container and whose last footer is a
 * load-more view. In onTouchEvent, finger moves stretch the header by scaling the container's
 * layout height between its base height and 1.3 times that. The same moves grow the header's
 * visible height or the footer's bottom margin by the finger delta divided by 1.8. On release,
 * threshold checks may start a refresh or a load-more through the registered listener, and a
 * Scroller then animates the header or footer back, with computeScroll applying each step to
 * whichever one mScrollBack selects. ScalingRunnalable separately eases the zoom back to scale 1,
 * while onScroll parallaxes the header and estimates a pixel scroll offset from cached row
 * heights.
 */
package cn.com.syrerel.choice.widget.pulltozoom;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import cn.com.pc.framwork.utils.app.DensityUtils;
import cn.com.pc.framwork.utils.app.PreferencesUtils;
import cn.com.syrerel.choice.utils.DisplayUtils;
import cn.com.syrerel.choice.utils.TextUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class ChoiceZoomListView extends ListView implements
        AbsListView.OnScrollListener
{

    /**
     * A value of -1 marks these as unset; reset() restores all three so the next move re-seeds
     * them from the current gesture.
     */
    float mLastMotionY = -1.0F;
    float mLastScale = -1.0F;
    float mMaxScale = -1.0F;
    private ScalingRunnalable mScalingRunnalable;
    private Scroller mScroller;

    private AbsListView.OnScrollListener mOnScrollListener;
    /**
     * direction holds one of these two values, set from the sign of the raw finger delta on each
     * move; a zero delta counts as down.
     */
    public static int downDirection = 1;
    public static int upDirection = 0;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;
    private boolean mPullLoading;
    /**
     * Selects where computeScroll writes the Scroller's current Y: SCROLLBACK_HEADER means the
     * header's visible height, anything else means the footer's bottom margin.
     */
    private int mScrollBack;
    private int direction = 0;

    public int getDirection() {
        return direction;
    }

    public int getVisiableHeight() {
        return mZoomContainer.getRefreshHeader().getHeight();
    }
    /**
     * The height of the zoom header.
     */
    private int mHeaderHeight;

    private PullAndRefreshListViewListener pullAndRefreshListViewListener;

    private void reset() {
        mLastMotionY = -1.0F;
        mMaxScale = -1.0F;
        mLastScale = -1.0F;
    }

    /**
     * A class with an empty method, so callers override only what they need; it receives the
     * current scale and the max scale, and during the spring-back maxScale is whatever mMaxScale
     * holds, which is -1 after reset().
     */
    public static class OnZoomScaleListener {

        public void onZoomScale(float curScale, float maxScale) {
        }
    }

    private OnZoomScaleListener onZoomScaleListener;

    public void setOnZoomScaleListener(OnZoomScaleListener onZoomScaleListener) {
        this.onZoomScaleListener = onZoomScaleListener;
    }

    private final static int SCROLLBACK_HEADER = 0;
    private final static int SCROLLBACK_FOOTER = 1;

    private final static int SCROLL_DURATION = 400; // scroll back duration
    /**
     * Pull distance is divided by this, so a 90px finger move grows the header or footer by 50px.
     */
    private final static float OFFSET_RADIO = 1.8f;


    /**
     * Raw-Y movement of the latest move event; it outlives the gesture so the release branch can
     * test its sign.
     */
    private float deltaY = 0;
    private int mScreenHeight;

    public ImageView getZoomView() {
        return mZoomContainer.getImageZoomView();
    }

    public ImageView getFocusCircle1() {
        return mZoomContainer.getFocusCircle1();
    }

    public ImageView getFocusCircle2() {
        return mZoomContainer.getFocusCircle2();
    }

    public void setZoomView(int resId) {
        if (mZoomContainer.getImageZoomView() != null) {
            mZoomContainer.getImageZoomView().setImageResource(resId);
        }
    }

    /**
     * f(t) = (t-1)^5 + 1 gives f(0)=0 and f(1)=1, and f(0.5)=0.96875, so most of the zoom recovers
     * early; past t=1 it exceeds 1.
     */
    private static final Interpolator sInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            // quintic ease-out
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };
    /**
     * The header view.
     */
    private ChoiceRefreshListViewHeader mZoomContainer;

    public ChoiceZoomListView(Context context) {
        this(context, null);
    }

    public LinearLayout getLl_time() {
        return mZoomContainer.getLl_time();
    }

    public LinearLayout getLl_month() {
        return mZoomContainer.getLl_month();
    }

    public TextView getTxt_time() {
        return mZoomContainer.getTxt_time();
    }

    public void updateSubjectTextAlpha(float alpha) {
        mZoomContainer.getTv_tip().setAlpha(alpha);
        mZoomContainer.getTv_subject_text().setAlpha(alpha);
    }

    public void updateSubjectText(String text) {
        if (!TextUtils.isEmpty(text)) {
            mZoomContainer.getTv_subject_text().setText(text);
        }
    }

    /**
     * init casts the context to Activity, so this view must be created with an Activity context.
     */
    public ChoiceZoomListView(Context context,
                              AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Clears drag state, then starts a 400 ms spring-back only when no refresh is running and the
     * container still reaches below its base height.
     */
    public void endScraling() {
        reset();
        if (!mPullRefreshing && mZoomContainer.getBottom() > mHeaderHeight) {
            mScalingRunnalable.startAnimation(400L);
        }
    }

    /**
     * Start time of the current refresh, used by stopRefresh to keep the header shown for at least
     * LAST_REFRESH_TIME ms.
     */
    private long refreshTime = System.currentTimeMillis();
    private static final int INVALID_VALUE = -1;
    private static final int LAST_REFRESH_TIME = 1000;

    /**
     * Does nothing unless a refresh is running; clearing mPullRefreshing first makes
     * resetHeaderHeight scroll the header fully away instead of stopping at mRefreshHeight. If the
     * refresh ends 300 ms after it began, the reset is posted 700 ms later.
     */
    public void stopRefresh(final boolean success) {
        if (mPullRefreshing == true) {
            mPullRefreshing = false;
            long times = System.currentTimeMillis() - refreshTime;
            if (times >= LAST_REFRESH_TIME) {
                resetHeaderHeight();
                if (success) {
                    changeRefreshTime();
                }
            } else {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        resetHeaderHeight();
                        if (success) {
                            changeRefreshTime();
                        }
                    }
                }, LAST_REFRESH_TIME - times);
            }
        }
    }

    /**
     * Clears the loading flag, scrolls the footer margin back and hides the footer; a no-op if no
     * load is running.
     */
    public void stopLoadMore() {
        if (mPullLoading == true) {
            mPullLoading = false;
            resetFooterHeight();
            mFooterView.hide();
            mFooterView.setState(PullToChoiceRefreshListViewFooter.STATE_STOP);
        }
    }

    /**
     * Persists the current time as the last successful refresh under the "PullToRefresh"
     * preferences and timeTag key.
     */
    private void changeRefreshTime() {
        setRefreshTime();
        getLastRefreshTime();
    }

    private void setRefreshTime() {
        long currentTime = System.currentTimeMillis();
        PreferencesUtils.setPreferences(context, "PullToRefresh", timeTag, currentTime);
    }

    private String timeTag = "";

    /**
     * Reads the stored time, using the current time when none is saved, and formats it as
     * yyyy-MM-dd HH:mm.
     */
    private String getLastRefreshTime() {
        long lastRefreshTime = PreferencesUtils.getPreference(context,
                "PullToRefresh", timeTag, System.currentTimeMillis());
        String time = dateFormat.format(lastRefreshTime);
        return time;
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        mZoomContainer = new ChoiceRefreshListViewHeader(context);
        // Screen metrics come from the Activity's window manager; the header is sized to the full
        // screen width and the screen height less 230dp.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mScreenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        setZoomViewSize(screenWidth, screenHeight - DisplayUtils.convertDIP2PX(context, 230F));
        addHeaderView(mZoomContainer);
        mFooterView = new PullToChoiceRefreshListViewFooter(context);
        mFooterView.hide();
        mScroller = new Scroller(context, new DecelerateInterpolator());

        mScalingRunnalable = new ScalingRunnalable();
        // Registers this view with the superclass directly because setOnScrollListener below is
        // overridden to store the caller's listener, which onScroll then forwards to.
        super.setOnScrollListener(this);
        // Release thresholds: a visible header over 60dp starts a refresh, a footer margin over
        // 50dp starts a load-more.
        mRefreshHeight = DensityUtils.dip2px(this.context, 60);
        mLoadMoreHeight = DensityUtils.dip2px(this.context, 50);
    }

    private PullToChoiceRefreshListViewFooter mFooterView;// 最后的刷新布局
    private int mRefreshHeight;// 刷新的高度
    private int mLoadMoreHeight;// 加载更多的最小高度
    private boolean mEnablePullLoad;// 能够上拉加载更多功能

    public PullToChoiceRefreshListViewFooter getmFooterView() {
        return mFooterView;
    }

    public void setmFooterView(
            PullToChoiceRefreshListViewFooter mFooterView) {
        this.mFooterView = mFooterView;
    }

    /**
     * Cached once from the mask image's height and used as the divisor for its scale in onScroll.
     */
    private int mashHeight;

    /**
     * Heights are captured only while still zero, so later layouts taken while the header is
     * zoomed do not overwrite the baseline.
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (this.mHeaderHeight == 0)
            this.mHeaderHeight = this.mZoomContainer.getHeight();

        if (this.mZoomContainer.getMashImg() != null && mashHeight == 0) {
            mashHeight = mZoomContainer.getMashImg().getHeight();
        }
    }

    /**
     * While the Scroller runs, each frame writes its current Y to the header or footer and
     * postInvalidate schedules the next frame; the loop ends when computeScrollOffset returns
     * false.
     */
    public void computeScroll() {
        if (this.mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLLBACK_HEADER) {
                mZoomContainer.setVisiableHeight(mScroller.getCurrY());
            } else {
                mFooterView.setBottomMargin(mScroller.getCurrY());
            }
            postInvalidate();
            invokeOnScrolling();
        }
        super.computeScroll();
    }

    private int mTotalItemCount;

    private void getCurrentDirection(float dY) {
        if (dY >= 0) {
            direction = downDirection;
        } else {
            direction = upDirection;
        }
    }

    /**
     * Receives the estimated scroll offset from every onScroll call.
     */
    public ChoiceZoomListView.OnScrollYListener onScrollYListener;
    /**
     * Set on the first setAdapter call so the footer is added only once.
     */
    private boolean mIsFooterReady = false;

    /**
     * distance is how far the container's bottom sits above its base height. With base 1000 and
     * bottom 700, distance is 300, the content is scrolled by -300 so it lags the list, and with
     * mashHeight 600 the mask scale becomes 0.5.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mTotalItemCount = totalItemCount;
        float distance = (mHeaderHeight - mZoomContainer.getBottom());
        if (distance > 0 && distance < mHeaderHeight) {
            mZoomContainer.scrollTo(0, (int) (-distance));
            if (mZoomContainer.getMashImg()!=null && mashHeight != 0) {
                float scale = 1 - distance / mashHeight;
                if (scale <= 0) {
                    scale = 0;
                }
                mZoomContainer.getMashImg().setScale(scale);
            }
        } else if ((mZoomContainer.getScrollY() != 0)) {
            mZoomContainer.scrollTo(0, 0);
            mZoomContainer.getMashImg().setScale(1);

        } else {
            mZoomContainer.getMashImg().setScale(1);
        }

        if (this.mOnScrollListener != null) {
            this.mOnScrollListener.onScroll(view, firstVisibleItem,
                    visibleItemCount, totalItemCount);
        }
        View firstVisibleChild = getChildAt(0);
        if (firstVisibleChild == null) {
            return;
        }
        // A position's height is recorded only the first time it is seen, and only if it is at
        // most totalItemCount-3; with 10 positions, headers and footer included, only 0 to 7 are
        // recorded.
        if (!mItemHeights.containsKey(firstVisibleItem) && totalItemCount - 3 >= firstVisibleItem) {
            int itemHeight = firstVisibleChild.getHeight();
            mItemHeights.put(firstVisibleItem, itemHeight);
        }

        // 计算listview滑动的距离
        int scrollY = computeScrollY(firstVisibleItem, firstVisibleChild);
        if(onScrollYListener != null){
            // isBottomItem is always passed as true here.
            onScrollYListener.onScrollY(scrollY, true);
        }
    }

    /**
     * 计算listview滑动的距离
     * @param firstVisibleItem
     * @param firstVisibleChild
     * @return
     */
    public int computeScrollY(int firstVisibleItem, View firstVisibleChild) {
        // Sums the known heights of positions 0..firstVisibleItem and fills unknown ones with
        // their average. For first=3 with only 0 (500) and 1 (100) known: sum 600, count 2,
        // average 300, result 600+2*300=1200. When every position is known, the first child's
        // bottom is subtracted: heights 500,100,100,100 with bottom 40 give 800-40=760.
        int sum = 0;
        int count = 0;
        for (int i = 0; i <= firstVisibleItem; i++) {
            Integer height = mItemHeights.get(i);
            if (height == null)
                continue;
            sum += height.intValue();
            count++;
        }
        int scrollY;
        if (count == 0) {
            scrollY = 0;
        } else {
            int average = sum / count;
            scrollY = sum + (firstVisibleItem + 1 - count) * average;
            if (count > firstVisibleItem)
                scrollY -= firstVisibleChild.getBottom();
        }
        return scrollY;
    }

    /**
     * Sums cached heights of positions before pos, counting uncached ones as zero; an empty cache
     * gives 0.
     */
    public int getAllItemHeight(int pos) {
        int allItemHeight = 0;
        if (mItemHeights != null && mItemHeights.size() > 0 && !mItemHeights.isEmpty()){

            for(int i =0; i < pos; i++){
                Integer height = mItemHeights.get(i);
                if (height != null) {
                    allItemHeight += height.intValue();
                }
            }
        }
        return allItemHeight;
    }

    public interface OnScrollYListener {
        /**
         * 滑动的距离
         *
         * @param scrollY      滑动的距离
         * @param isBottomItem 是否是最底部的Item
         */
        void onScrollY(int scrollY, boolean isBottomItem);
    }

    /**
     * Only forwards state changes to the caller's listener.
     */
    public void onScrollStateChanged(AbsListView view,
                                     int scrollState) {
        if (this.mOnScrollListener != null)
            this.mOnScrollListener
                    .onScrollStateChanged(view, scrollState);
    }

    public boolean onTouchEvent(MotionEvent evt) {
        try {
            boolean result = true;
            switch (evt.getActionMasked() & evt.getAction()) {

                // Records the raw Y for deltas and the local Y for scale math; a running
                // spring-back is aborted so the finger takes over at the current size.
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_OUTSIDE:
                    mRawLastY = evt.getRawY();
                    if (!mScalingRunnalable.mIsFinished) {
                        mScalingRunnalable.abortAnimation();
                    }
                    mLastMotionY = evt.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // mLastScale is seeded from the current bottom when unset, so a drag that
                    // starts mid-animation continues from the present size.
                    mMaxScale = 1.3f;
                    if (mLastScale == -1.0F) {
                        mLastScale = (float) mZoomContainer.getBottom() / mHeaderHeight;
                    }
                    if (mRawLastY == -1.0F) {
                        mRawLastY = evt.getRawY();
                    }
                    if (mLastMotionY == -1.0F) {
                        mLastMotionY = evt.getY();
                    }
                    // Positive deltaY means the finger moved down since the previous event.
                    deltaY = evt.getRawY() - mRawLastY;
                    mRawLastY = evt.getRawY();
                    getCurrentDirection(deltaY);
                    // Zooming applies only while the container's bottom is at or below its base
                    // height, meaning the header is fully showing.
                    if (mZoomContainer.getBottom() >= mHeaderHeight) {
                        ViewGroup.LayoutParams localLayoutParams = mZoomContainer.getLayoutParams();
                        // Adds half the change to the last scale. With base 1000, bottom 1000,
                        // last scale 1.0 and a 100px move: (1100/1000 - 1)/2 + 1 = 1.05, so the
                        // height becomes 1050.
                        float scale = ((evt.getY() - mLastMotionY + mZoomContainer.getBottom()) / mHeaderHeight - mLastScale) / 2.0F + mLastScale;
                        if (onZoomScaleListener != null) {
                            onZoomScaleListener.onZoomScale(scale, mMaxScale);
                        }
                        // 处理第一次滑动
                        if (mLastScale <= 1.0 && scale < mLastScale) {
                            // Pushing up while not zoomed pins the container to its base height
                            // and hands the event to ListView, skipping the header and footer
                            // pulls below.
                            localLayoutParams.height = this.mHeaderHeight;
                            mZoomContainer.setLayoutParams(localLayoutParams);
                            return super.onTouchEvent(evt);
                        }

                        // Clamps the scale to [1, 1.3]; base 1000 gives at most 1300px, and a
                        // height reaching the screen height is not applied.
                        mLastScale = Math.min(Math.max(scale, 1.0F), mMaxScale);
                        localLayoutParams.height = (int) (mHeaderHeight * mLastScale);
                        if (localLayoutParams.height < mScreenHeight)
                            mZoomContainer.setLayoutParams(localLayoutParams);

                        //如果没有打开
                        if (!mEnablePullRefresh && deltaY >= 0
                                && getFirstVisiblePosition() == 0) {
                            // With pull-to-refresh disabled, a downward drag at the top is
                            // consumed here after zooming, without reaching ListView.
                            mLastMotionY = evt.getY();
                            return result;
                        }

                        // The header grows by deltaY/1.8 only when the first row is showing and
                        // the header is already visible or the finger moves down.
                        if (getFirstVisiblePosition() == 0
                                && (mZoomContainer.getVisiableHeight() > 0 || deltaY > 0)) {
                            updateHeaderHeight(deltaY / OFFSET_RADIO);
                            invokeOnScrolling();
                        }

                    }

                    // The delta is negated so an upward drag at the last row grows the footer
                    // margin.
                    if (getLastVisiblePosition() == mTotalItemCount - 1
                            && (mFooterView.getVisiableHeight() > 0 || deltaY < 0)) {
                        updateFooterHeight(-deltaY / OFFSET_RADIO);
                    }
                    mLastMotionY = evt.getY();
                    break;
                default:
                    // Covers release, cancel and other actions; clearing mRawLastY makes the next
                    // move re-seed its baseline.
                    mRawLastY = -1;
                    if (getFirstVisiblePosition() == 0 && deltaY >= 0) {
                        // invoke refresh
                        if (mEnablePullRefresh
                                && mZoomContainer.getVisiableHeight() > mRefreshHeight) {
                            // refreshTime is stamped so stopRefresh can enforce the minimum
                            // display time.
                            mPullRefreshing = true;
                            refreshTime = System.currentTimeMillis();
                            if (pullAndRefreshListViewListener != null) {
                                pullAndRefreshListViewListener.onRefresh();
                                mFooterView.setState(PullToChoiceRefreshListViewFooter.STATE_STOP);
                            }
                        }
                        resetHeaderHeight();
                    } else if (getLastVisiblePosition() == mTotalItemCount - 1) {
                        // invoke load more.
                        if (mEnablePullLoad
                                && mFooterView.getVisiableHeight() > mLoadMoreHeight
                                && !mPullLoading && !mPullRefreshing
                                && getDirection() == upDirection) {
                            // Load-more needs the last move to be upward, a footer margin over
                            // 50dp, and neither a load nor a refresh running.
                            startLoadMore();
                        }
                        resetFooterHeight();
                    } else {
                        resetHeaderHeight();
                    }
                    break;
            }
            return super.onTouchEvent(evt);
        } catch (Exception e) {
            // Any exception during handling is printed and the event is reported as not consumed.
            e.printStackTrace();
            try {
                return false;
            } catch (Exception e1) {
                return false;
            }
        }
    }

    /**
     * Target is 0 when not refreshing, and mRefreshHeight when refreshing and taller than it; when
     * refreshing at or below it, nothing moves. Visible 300 with refresh height 180 scrolls by
     * -120 over 400 ms, while endScraling springs the zoom back at the same time.
     */
    public void resetHeaderHeight() {
        int height = mZoomContainer.getVisiableHeight();
        if (height == 0) // not visible.
            return;
        // refreshing and header isn't shown fully. do nothing.
        if (mPullRefreshing && height <= mRefreshHeight) {
            return;
        }
        int finalHeight = 0; // default: scroll back to dismiss header.
        // is refreshing, just scroll back to show all the header.
        if (mPullRefreshing && height > mRefreshHeight) {
            finalHeight = mRefreshHeight;
        }
        mScrollBack = SCROLLBACK_HEADER;
        // 这边设置图片的高度
        endScraling();

        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        // trigger computeScroll
        invalidate();
    }

    /**
     * Skipped when the margin is 0, or when loading with a margin of at most mLoadMoreHeight;
     * while loading above it, the footer settles at mRefreshHeight, otherwise at 0.
     */
    private void resetFooterHeight() {
        int bottomMargin = mFooterView.getVisiableHeight();
        if (bottomMargin > 0 && (!mPullLoading || bottomMargin > mLoadMoreHeight)) {
            int finalHeight = 0; // default: scroll back to dismiss footer.
            // is loading, just scroll back to show all the footer.
            if (mPullLoading && bottomMargin > mLoadMoreHeight) {
                finalHeight = mRefreshHeight;
            }
            mScrollBack = SCROLLBACK_FOOTER;
            mScroller.startScroll(0, bottomMargin, 0, finalHeight
                    - bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    public void hideFooterView(){
        if (mFooterView!=null){
            mFooterView.hide();
        }
    }

    //更新头部的高度
    private void updateHeaderHeight(float delta) {
        // The delta is truncated toward zero, so moves under 1.8 raw pixels add nothing.
        mZoomContainer
                .setVisiableHeight((int) delta
                        + mZoomContainer.getVisiableHeight());
    }

    private float mRawLastY = -1;
    private Context context = null;

    /**
     * Creates AbsListView.LayoutParams when the header has none, and resets mHeaderHeight so later
     * scale math uses the new height.
     */
    public void setZoomViewSize(int width, int height) {
        ViewGroup.LayoutParams layoutParams = mZoomContainer.getLayoutParams();
        if (layoutParams == null)
            layoutParams = new AbsListView.LayoutParams(width, height);
        layoutParams.width = width;
        layoutParams.height = height;
        mZoomContainer.setLayoutParams(layoutParams);
        mHeaderHeight = height;
    }

    public void setOnScrollListener(
            AbsListView.OnScrollListener listener) {
        // Stores the caller's listener; invokeOnScrolling also calls it when it implements
        // OnXScrollListener.
        this.mOnScrollListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // make sure ListViewFooter is the last footer view, and only add once.
        if (mIsFooterReady == false) {
            mIsFooterReady = true;
            addFooterView(mFooterView);
        }
        super.setAdapter(adapter);
    }

    /**
     * Start pull scale.
     */
    class ScalingRunnalable implements Runnable {
        /**
         * The runnable reposts itself on the view's queue each frame; mIsFinished true means idle
         * or aborted, and run() then returns without reposting.
         */
        boolean mIsFinished = true;
        float mScale;
        long mStartTime;
        long mDuration;

        public ScalingRunnalable() {
        }

        public void abortAnimation() {
            this.mIsFinished = true;
        }

        public boolean isFinished() {
            return this.mIsFinished;
        }

        public void run() {
            if ((mIsFinished) || (mScale <= 1.0D))
                return;
            // With mScale 1.3 and a 400 ms duration, after 200 ms progress is 0.5, f is 0.96875
            // and scale is 1.3-0.3*0.96875, about 1.009; once f reaches 1, scale drops to 1 or
            // below and the animation ends.
            float progress = ((float) SystemClock.uptimeMillis() - (float) this.mStartTime)
                    / (float) this.mDuration;
            float scale = this.mScale - (this.mScale - 1.0F)
                    * sInterpolator.getInterpolation(progress);
            ViewGroup.LayoutParams localLayoutParams = mZoomContainer.getLayoutParams();
            if (onZoomScaleListener != null) {
                onZoomScaleListener.onZoomScale(scale, mMaxScale);
            }

            if (scale > 1.0F) {
                localLayoutParams.height = mHeaderHeight;
                localLayoutParams.height = ((int) (mHeaderHeight * scale));
                mZoomContainer.setLayoutParams(localLayoutParams);
                post(this);
            } else {
                this.mIsFinished = true;
            }
        }

        /**
         * The start scale is taken from the container's current bottom over its base height, and
         * the first frame is posted at once.
         */
        public void startAnimation(long durationMillis) {
            this.mStartTime = SystemClock.uptimeMillis();
            this.mDuration = durationMillis;
            this.mScale = ((float) mZoomContainer.getBottom() / mHeaderHeight);
            this.mIsFinished = false;
            post(this);
        }
    }

    public interface PullAndRefreshListViewListener {
        public void onRefresh();

        public void onLoadMore();
    }
    /**
     * Format used by getLastRefreshTime.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public void setPullAndRefreshListViewListener(PullAndRefreshListViewListener pullAndRefreshListViewListener) {
        this.pullAndRefreshListViewListener = pullAndRefreshListViewListener;
    }


    /**
     * mItemHeights will store every item's height, key is position, value is height
     */
    private Map<Integer, Integer> mItemHeights = new HashMap<>();

    /**
     * Gives an OnXScrollListener a callback on each header or footer height change, besides normal
     * scroll events.
     */
    private void invokeOnScrolling() {
        if (mOnScrollListener instanceof OnXScrollListener) {
            OnXScrollListener l = (OnXScrollListener) mOnScrollListener;
            l.onXScrolling(this);
        }
    }


    public interface OnXScrollListener extends AbsListView.OnScrollListener {
        public void onXScrolling(View view);
    }

    /**
     * Only toggles the refresh header child's visibility; pulls while disabled are handled in
     * onTouchEvent.
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!mEnablePullRefresh) { // disable, hide the content
            mZoomContainer.getRefreshHeader().setVisibility(View.GONE);
        } else {
            mZoomContainer.getRefreshHeader().setVisibility(View.VISIBLE);
        }
    }

    /**
     * 能否上拉加载更多刷新数据
     * <p>For adding "load more" footer view.</p>
     */
    public void setPullLoadEnable(boolean enable) {
        // Enabling also clears any in-progress loading flag and shows the footer in its normal
        // state.
        mEnablePullLoad = enable;
        if (!mEnablePullLoad) {
            mFooterView.hide();
        } else {
            mPullLoading = false;
            mFooterView.show();
            mFooterView.setState(PullToChoiceRefreshListViewFooter.STATE_NORMAL);
        }
    }

    //更新底部的高度
    private void updateFooterHeight(float delta) {
        // Ignored unless load-more is enabled; the footer state switches between READY and NORMAL
        // around mLoadMoreHeight, but is left alone while loading, though the margin still
        // changes.
        if (mEnablePullLoad) {
            int height = mFooterView.getVisiableHeight() + (int) delta;
            if (mEnablePullLoad && !mPullLoading) {
                if (height > mLoadMoreHeight) { // height enough to invoke load more.
                    mFooterView.setState(PullToChoiceRefreshListViewFooter.STATE_READY);
                } else {
                    mFooterView.setState(PullToChoiceRefreshListViewFooter.STATE_NORMAL);
                }
            }
            mFooterView.setBottomMargin(height);
        }
    }

    /**
     * The footer is shown and the listener notified only when a listener is set, though the
     * loading flag and state are set regardless.
     */
    private void startLoadMore() {
        mPullLoading = true;
        mFooterView.setState(PullToChoiceRefreshListViewFooter.STATE_LOADING);
        if (this.pullAndRefreshListViewListener != null) {
            // 显示底部视图显示加载视图
            mFooterView.show();
            this.pullAndRefreshListViewListener.onLoadMore();
        }
    }

    /**
     * Unlike stopLoadMore, this keeps the footer shown and does not scroll its margin back.
     */
    public void notMoreData() {
        mFooterView.show();
        if (mPullLoading == true) {
            mPullLoading = false;
            mFooterView.setState(PullToChoiceRefreshListViewFooter.STATE_STOP);
        }
    }


    public void setOnScrollYListener(
            OnScrollYListener onScrollYListener) {
        this.onScrollYListener = onScrollYListener;
    }

    /**
     * Refreshes without a pull: it sets mPullRefreshing even with no listener and animates the
     * header from 0 to mRefreshHeight over 200 ms.
     */
    public void showHeaderAndRefresh(){
        getLastRefreshTime();
        mPullRefreshing = true;
        if (this.pullAndRefreshListViewListener != null) {
            refreshTime = System.currentTimeMillis();
            this.pullAndRefreshListViewListener.onRefresh();
            mFooterView.setState(PullToChoiceRefreshListViewFooter.STATE_STOP);
        }
        mScrollBack = SCROLLBACK_HEADER;
        mScroller.startScroll(0, 0, 0, mRefreshHeight, 200);
        invalidate();
    }

    /**
     * Only notifies the listener; it neither animates the header nor sets mPullRefreshing, so
     * stopRefresh does nothing afterwards.
     */
    public void refresh(){
        if (this.pullAndRefreshListViewListener != null) {
            refreshTime = System.currentTimeMillis();
            this.pullAndRefreshListViewListener.onRefresh();
            mFooterView.setState(PullToChoiceRefreshListViewFooter.STATE_STOP);
        }
    }

}
