/*
 * Draws a vertical picker wheel from a WheelAdapter and turns drags and flings into changes of the
 * current item. The gesture callbacks pass pixel deltas to doScroll. doScroll keeps
 * scrollingOffset within about half an item of the current slot, moves currentItem one step each
 * time the offset crosses half an item, and tells the change listeners. A fling is replayed by a
 * runnable that reads the Scroller every 16 ms. finishScrolling zeroes the offset, which snaps the
 * wheel onto the current item, and closes the scroll notification that startScrolling opened.
 * onDraw paints rows around currentItem, shifted by the offset.
 */
package cn.com.syrerel.choice.widget.weelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择器：显示当前项和上下若干项，拖动或快速滑动切换当前项，停下时对齐到最近一项。
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;

    private WheelAdapter adapter;
    private int currentItem = 0;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private boolean isCyclic = false;

    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    private Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint = new Paint();
    private int itemHeight;

    /** 拖动产生的偏移，正数表示内容向下移（露出前面的项） */
    private float scrollingOffset;
    /**
     * True from the first scroll or fling of a gesture until finishScrolling; keeps each
     * started/finished notification pair to one per gesture.
     */
    private boolean isScrollingPerformed;
    private GestureDetector gestureDetector;
    private Scroller scroller;
    /**
     * The Scroller's Y position at the last fling step; each step hands doScroll only the
     * difference from it.
     */
    private int lastScrollY;
    private Handler handler = new Handler(Looper.getMainLooper());

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics());
        itemPaint.setTextSize(textSize);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#CBCBCB"));
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        // The row height follows the text size. At density 2 with font scale 1, 18sp is 36 px, so
        // rows are (int) 79.2 = 79 px.
        itemHeight = (int) (textSize * 2.2f);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch during a fling stops the Scroller and removes the pending step, so the
                // finger takes over from where the wheel is.
                if (isScrollingPerformed) {
                    scroller.forceFinished(true);
                    handler.removeCallbacks(flingRunnable);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // GestureDetector reports the distance the finger moved back since the last event;
                // negating it gives the content's downward movement, the sign scrollingOffset
                // uses.
                doScroll(-distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                // The fling starts at Y 0, so lastScrollY is reset to 0 for the first difference
                // to be measured from there. The bounds are ±Integer.MAX_VALUE, so only speed and
                // friction end it.
                lastScrollY = 0;
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
                handler.post(flingRunnable);
                return true;
            }
        });
    }

    private Runnable flingRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops when the Scroller is done, including when doScroll force-finished it at an end
            // of a non-cyclic list, and then snaps via finishScrolling.
            if (scroller.computeScrollOffset() && !scroller.isFinished()) {
                int y = scroller.getCurrY();
                doScroll(y - lastScrollY);
                lastScrollY = y;
                // Posts the next step in about one 60 Hz frame.
                handler.postDelayed(this, 16);
            } else {
                finishScrolling();
            }
        }
    };

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Keeps currentItem inside the new adapter's range: with 3 items a current item of 5
        // becomes 2, and an empty adapter gives 0.
        if (adapter != null && currentItem >= adapter.getItemsCount()) {
            currentItem = Math.max(0, adapter.getItemsCount() - 1);
        }
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 选中index项；循环模式下越界的index会折回范围内，否则忽略
     */
    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (isCyclic) {
                // Folds the index into range. With count 5, -1 becomes ((-1 % 5) + 5) % 5 = 4 and
                // 7 becomes 2.
                index = ((index % count) + count) % count;
            } else {
                return;
            }
        }
        // Any drag offset is dropped, so the chosen item sits exactly in the centre slot.
        scrollingOffset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, currentItem);
        }
        invalidate();
    }

    public boolean isCyclic() {
        return isCyclic;
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    /**
     * 显示的项数（含当前项）
     */
    public void setVisibleItems(int count) {
        // Changes the measured height (itemHeight × count) and the number of rows onDraw paints.
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        handler.removeCallbacks(flingRunnable);
        // 对齐到最近一项
        scrollingOffset = 0;
        invalidate();
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }

    /**
     * 内容移动delta像素，每过半项就换一个当前项
     */
    private void doScroll(float delta) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        // Example with itemHeight 80: offset 0 plus delta 100 gives 100 > 40, so the item moves
        // back by one and the offset becomes 20. A delta of -50 gives -50 < -40, so the item moves
        // forward by one and the offset becomes 30.
        scrollingOffset += delta;
        int item = currentItem;
        while (scrollingOffset > itemHeight / 2f) {
            // At the first item of a non-cyclic list the offset is capped at half an item and any
            // fling is stopped, so the wheel cannot move past the list's start.
            if (!isCyclic && item <= 0) {
                scrollingOffset = Math.min(scrollingOffset, itemHeight / 2f);
                scroller.forceFinished(true);
                break;
            }
            item--;
            scrollingOffset -= itemHeight;
        }
        while (scrollingOffset < -itemHeight / 2f) {
            // Same limit at the last item, with the offset held at minus half an item.
            if (!isCyclic && item >= count - 1) {
                scrollingOffset = Math.max(scrollingOffset, -itemHeight / 2f);
                scroller.forceFinished(true);
                break;
            }
            item++;
            scrollingOffset += itemHeight;
        }
        if (isCyclic) {
            // In cyclic mode the item may have stepped past either end; folding it back keeps it a
            // valid adapter index.
            item = ((item % count) + count) % count;
        }
        if (item != currentItem) {
            int old = currentItem;
            currentItem = item;
            notifyChangingListeners(old, currentItem);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            return true;
        }
        // On an up or cancel that the detector reports as not handled, which is the case without a
        // fling, the wheel snaps at once. After a fling, the fling runnable snaps the wheel when
        // it ends.
        if (!gestureDetector.onTouchEvent(event)
                && (event.getActionMasked() == MotionEvent.ACTION_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
            // 手指离开且没有快速滑动
            finishScrolling();
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps parent views such as scrolling lists from taking over the vertical drag once
            // the finger is down on the wheel.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float maxWidth = 0;
        if (adapter != null) {
            for (int i = 0; i < adapter.getItemsCount(); i++) {
                String item = adapter.getItem(i);
                if (item != null) {
                    maxWidth = Math.max(maxWidth, itemPaint.measureText(item));
                }
            }
        }
        // Width is the widest item's text plus one row height of extra room plus padding. Height
        // is exactly visibleItems rows plus padding, and resolveSize then applies the parent's
        // limits.
        int width = (int) maxWidth + itemHeight + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // 当前项上下的分隔线
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        // One extra row beyond each visible half: with 5 visible items, half is 3 and rows -3..3
        // are painted, so a row sliding in during a drag is already drawn.
        int half = visibleItems / 2 + 1;
        Paint.FontMetrics fm = itemPaint.getFontMetrics();
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (isCyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            // Each row's centre is its slot around the view's centre, moved by the current drag
            // offset.
            float itemCenter = centerY + i * itemHeight + scrollingOffset;
            // 离中心越远颜色越淡
            float distance = Math.min(1f, Math.abs(itemCenter - centerY) / (itemHeight * (half)));
            // Gray goes linearly from 0x33 at the centre to 0xBB at half rows away and beyond. At
            // distance 0.5 it is 0x33 + 0x88 × 0.5 = 0x77.
            int gray = (int) (0x33 + (0xBB - 0x33) * distance);
            itemPaint.setColor(Color.rgb(gray, gray, gray));
            // ascent is negative, so subtracting half of ascent+descent puts the text's visual
            // middle on itemCenter.
            canvas.drawText(text, centerX, itemCenter - (fm.ascent + fm.descent) / 2, itemPaint);
        }
    }
}
