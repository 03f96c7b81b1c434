/*
 * A horizontal strip of text tabs that mirrors the rows of a ListView, offset by three. List row r
 * belongs to tab r - 3, and rows 0 to 2 have no tab. notifyDataSetChanged builds one tab per
 * adapter row from row 3 up to the second-to-last row, taking each title from a SpecialList item.
 * The ListView reports to this class as its scroll listener; onScroll and onScrollStateChanged
 * turn the top visible row into a selected tab through changeState and setCurrentItem, which
 * recolour the tabs and post a scroll that centres the selected one. Clicking a tab moves the list
 * to row index + 3. setListView must run before setCurrentItem or notifyDataSetChanged.
 */
package cn.com.syrerel.choice.widget.pageindicator;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.model.FindViewModel;
import cn.com.syrerel.choice.module.find.FindViewListTabPageAdapter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ListTabPageIndicator extends HorizontalScrollView implements
        ListPageIndicator {
    public static interface onScrollListener {
        /**
         * 滑动是否停止
         * 
         * @param isScrolling
         */
        public void onScroll(boolean isScrolling);
    }

    /**
     * When true, the next non-fling onScroll skips changeState once and clears this flag.
     */
    private boolean isSelect = false;

    public boolean isSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    private onScrollListener onScrollListener;

    public void setOnScrollListener(onScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    /**
     * Only stores the index; the tabs are not recoloured or scrolled.
     */
    public void setmSelectedTabIndex(int mSelectedTabIndex) {
        this.mSelectedTabIndex = mSelectedTabIndex;

    }

    /**
     * Receives the selected tab index. During scroll-driven changes it is called twice, once from
     * setCurrentItem and once from changeState.
     */
    public interface OnTabPageListener {

        public void setCurrentIndex(int index);

    }

    public interface OnTabReselectedListener {
        /**
         * Callback when a tab that is already selected is chosen again by the
         * user. Some applications may use this action to return to the top
         * level of a category.
         * 
         * @param position
         *            Position of the current center item.
         */
        public void onTabReselected(int position);

        public void onTabItemClicked(int position);
    }

    /** Title text used when no title is provided by the adapter. */
    private static final CharSequence EMPTY_TITLE = "";

    /**
     * Interface for a callback when the selected tab has been reselected.
     */
    private OnTabReselectedListener mTabReselectedListener;

    private boolean isSelectScroll = false;
    private int defaultColor;
    private int fouseColor;
    /**
     * When true, setCurrentItem gives the selected tab fouseColor and every other tab
     * defaultColor.
     */
    private boolean changeSize = false;

    /**
     * Scroll tracking. lastVisible is the row last treated as selected. firstVisiable is the
     * newest top row of 3 or more, and firstVisiableNoFing is the same value recorded only outside
     * a fling. isFlying is set by a fling and cleared by a touch scroll or by idle handling. idle
     * stops a repeated IDLE state from acting twice.
     */
    private boolean idle = false;
    private int lastVisible = 0;
    private int firstVisiable;
    private int firstVisiableNoFing;
    private boolean isFlying;

    public OnTabPageListener getListener() {
        return listener;
    }

    public void setListener(OnTabPageListener listener) {
        this.listener = listener;
    }

    private OnTabPageListener listener;

    /**
     * The pending centring scroll, kept so it can be cancelled when replaced or detached and
     * reposted when reattached.
     */
    private Runnable mTabSelector;

    private final View.OnClickListener mTabClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            TabView tabView = (TabView) view;
            // List positions are tab index + 3. A list with no selection reports -1, which gives
            // -4, so the click counts as new rather than reselected.
            final int oldSelected = mViewPager.getSelectedItemPosition() - 3;
            final int newSelected = tabView.getIndex();
            mViewPager.setSelection(newSelected + 3);
            if (oldSelected == newSelected && mTabReselectedListener != null) {
                mTabReselectedListener.onTabReselected(newSelected);
            }
            if (oldSelected != newSelected && mTabReselectedListener != null) {
                mTabReselectedListener.onTabItemClicked(newSelected);
            }
        }
    };

    /**
     * Child i is tab i, created in the constructor and filled by addTab.
     */
    private final IcsLinearLayout mTabLayout;

    private ListView mViewPager;
    private AbsListView.OnScrollListener mListener;

    /**
     * Written in onMeasure before the children are measured and read by TabView.onMeasure. Any
     * value of 0 or less means no cap.
     */
    private int mMaxTabWidth;
    private int mSelectedTabIndex;

    public ListTabPageIndicator(Context context) {
        this(context, null);
    }

    public ListTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Build.VERSION.SDK is a string, so it is parsed before over-scroll is disabled on API 9
        // and later.
        if (Integer.parseInt(Build.VERSION.SDK) >= 9)
            setOverScrollMode(View.OVER_SCROLL_NEVER);
        isFlying = false;
        setHorizontalScrollBarEnabled(false);
        mTabLayout = new IcsLinearLayout(context);
        addView(mTabLayout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    /**
     * @描述：设置是否改变文字颜色，以及选中与未选中的颜色值
     * 
     * @param isChange
     * @param fouseColor
     * @param defaultColor
     */
    public void setTextSizeIsChange(boolean isChange, int fouseColor,
            int defaultColor) {
        changeSize = isChange;
        this.fouseColor = fouseColor;
        this.defaultColor = defaultColor;
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        mTabReselectedListener = listener;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final boolean lockedExpanded = widthMode == MeasureSpec.EXACTLY;
        setFillViewport(lockedExpanded);

        final int childCount = mTabLayout.getChildCount();
        // With more than two tabs each tab is capped at 40% of the width, e.g. 1080 px gives 432;
        // with exactly two tabs the cap is half the width.
        if (childCount > 1
                && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
            if (childCount > 2) {
                mMaxTabWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
            } else {
                mMaxTabWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
            }
        } else {
            mMaxTabWidth = -1;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void animateToTab(final int position) {
        final View tabView = mTabLayout.getChildAt(position);
        if (mTabSelector != null) {
            removeCallbacks(mTabSelector);
        }
        // Posted so the tab's position is read after layout. Centring gives left - (stripWidth -
        // tabWidth) / 2, e.g. 600 - (1000 - 200) / 2 = 200.
        mTabSelector = new Runnable() {
            public void run() {
                final int scrollPos = tabView.getLeft()
                        - (ListTabPageIndicator.this.getWidth() - tabView.getWidth()) / 2;
                smoothScrollTo(scrollPos, 0);
                mTabSelector = null;
            }
        };
        post(mTabSelector);
    }
    private static Field mFlingEndField = null;
    private static Method mFlingEndMethod = null;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mTabSelector != null) {
            // Detaching removes the pending scroll, so reattaching has to post it again.
            post(mTabSelector);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mTabSelector != null) {
            removeCallbacks(mTabSelector);
        }
    }

    private void addTab(int position, CharSequence text, int iconResId) {
        final TabView tabView = new TabView(getContext());
        tabView.mIndex = position;
        tabView.setFocusable(true);
        tabView.setOnClickListener(mTabClickListener);
        tabView.setText(text);
        tabView.setTextSize(17);
        tabView.setGravity(Gravity.CENTER);
        if (iconResId != 0) {
            tabView.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        }
        // Only tab 0 gets fouseColor here, so setTextSizeIsChange must run before the tabs are
        // built for this colour to apply.
        if (position == 0) {
            tabView.setTextColor(fouseColor);
        }
        mTabLayout.addView(tabView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, 1));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // While a header row is at the top, scroll state changes are ignored entirely, including
        // the isFlying flag.
        if (firstVisiable < 3)
            return;
        switch (scrollState) {
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            if (!idle) {
                // After a fling, the top row is selected if it changed, and idle blocks further
                // IDLE callbacks until the next onScroll.
                if (isFlying) {
                    if (lastVisible != firstVisiable) {
                        changeState(firstVisiable);
                    }
                    lastVisible = firstVisiable;
                    idle = true;
                } else {// 不是滑动整体，可能是拉动，或者是点击
                    // After a drag or tap, the comparison uses the last top row seen outside a
                    // fling.
                    if (lastVisible != firstVisiableNoFing) {
                        changeState(firstVisiable);
                    }
                }
                isFlying = false;
            }
            break;
        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {// 手指拉动listview
            isFlying = false;
            break;
        }
        case AbsListView.OnScrollListener.SCROLL_STATE_FLING: {// 数据飞速滑动
            isFlying = true;
            break;
        }
        default:
            break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Header rows update no state, so the previous top row is kept.
        if (firstVisibleItem < 3)
            return;

        firstVisiable = firstVisibleItem;
        idle = false;

        if (!isFlying) {
            firstVisiableNoFing = firstVisibleItem;
            if (!isSelect) {
                if (lastVisible != firstVisiableNoFing) {
                    changeState(firstVisibleItem);
                }
            } else {
                isSelect = false;
                lastVisible = mSelectedTabIndex;
            }
            if (isSelect) {

            }

            // Updated on every non-fling scroll, so a drag past each row selects it in turn. For
            // example, reaching row 7 selects tab 4.
            lastVisible = firstVisibleItem;
        }

    }

    private void changeState(int firstVisibleItem) {
        // Captured before setCurrentItem overwrites it, so the previously selected tab can be
        // reset to defaultColor.
        int selectedIndex = mSelectedTabIndex;
        setCurrentItem(firstVisibleItem - 3);
        if (listener != null)
            listener.setCurrentIndex(mSelectedTabIndex);
        if (changeSize) {
            // 设置未选中字体的样式
            View mPosOldView = mTabLayout.getChildAt(selectedIndex);
            if (mPosOldView instanceof TextView) {
                TextView oldTextView = (TextView) mPosOldView;
                // At row 3 (tab 0) the old tab keeps its colour.
                if (firstVisibleItem != 3)
                    oldTextView.setTextColor(defaultColor);

            }
        }
    }

    public void setListView(ListView view) {
        // Rebinding the same view does nothing. Rebinding another view unhooks the previous list's
        // scroll listener.
        if (mViewPager == view)
            return;
        if (mViewPager != null) {
            mViewPager.setOnScrollListener(null);
        }

        final ListAdapter adapter = view.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        mViewPager = view;
        // Replaces any scroll listener the list already had.
        view.setOnScrollListener(this);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        mTabLayout.removeAllViews();
        final ListAdapter adapter = mViewPager.getAdapter();
        IconPagerAdapter mIconPagerAdapter = null;
        if (adapter instanceof IconPagerAdapter) {
            mIconPagerAdapter = (IconPagerAdapter) adapter;
        }
        int count = adapter.getCount() - 1;
        // Each row item must be a FindViewModel.SpecialList, or the cast throws. For example, 10
        // rows give rows 3 to 8 as tabs 0 to 5.
        for (int i = 3; i < count; i++) {
            FindViewModel.SpecialList knows = (FindViewModel.SpecialList) adapter.getItem(i);
            CharSequence title = knows.getSpecialName();
            if (title == null) {
                title = EMPTY_TITLE;
            }
            int iconResId = 0;
            if (mIconPagerAdapter != null) {
                // The icon is looked up by list row, not by tab index.
                iconResId = mIconPagerAdapter.getIconResId(i);
            }
            addTab(i - 3, title, iconResId);
        }
        // A selection past the last tab (count - 4) is reset to count - 5: with 10 rows, count is
        // 9 and the selection becomes 4.
        if (mSelectedTabIndex > count - 4) {
            mSelectedTabIndex = count - 5;
        }

        setCurrentItem(mSelectedTabIndex);
        requestLayout();
    }

    public void notifyDataSetChanged(int mAddress, boolean isRefash) {
        if (!isRefash)
            return;
        FindViewListTabPageAdapter adapter = (FindViewListTabPageAdapter) mViewPager.getAdapter();
        try {
            // Blocks the calling thread for 50 ms before rebuilding. A
            // non-FindViewListTabPageAdapter adapter makes the cast above throw.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        notifyDataSetChanged(mAddress);
    }

    public void notifyDataSetChanged(int position) {
        // position is a tab index; its list row is position + 3.
        mSelectedTabIndex = position;
        mViewPager.setSelection(position + 3);
        notifyDataSetChanged();
    }

    public void setListView(ListView view, int initialPosition) {
        setListView(view);
        // initialPosition is a tab index, not a list row.
        setCurrentItem(initialPosition);
    }

    /**
     * Moves only the tabs; the list is not scrolled. An index with no tab leaves every tab
     * unselected and posts no centring scroll.
     */
    public synchronized void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }

        if (listener != null) {
            listener.setCurrentIndex(item);
        }

        mSelectedTabIndex = item;
        final int tabCount = mTabLayout.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            final View child = mTabLayout.getChildAt(i);
            final boolean isSelected = (i == item);
            if (changeSize && (child instanceof TextView)) {
                if (i == item) {
                    TextView fousetextView = (TextView) child;
                    fousetextView.setTextColor(fouseColor);
                } else {
                    TextView textView = (TextView) child;
                    textView.setTextColor(defaultColor);
                }
            }
            child.setSelected(isSelected);
            if (isSelected) {
                animateToTab(item);
            }
        }
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mListener = listener;
    }

    /**
     * Measured normally first, then measured again at exactly mMaxTabWidth if it came out wider.
     */
    private class TabView extends TextView {
        private int mIndex;

        public TabView(Context context) {
            super(context, null, R.attr.vpiTabPageIndicatorStyle);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            if (mMaxTabWidth > 0 && getMeasuredWidth() > mMaxTabWidth) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(mMaxTabWidth, MeasureSpec.EXACTLY),
                        heightMeasureSpec);
            }
        }

        public int getIndex() {
            return mIndex;
        }
    }

}
