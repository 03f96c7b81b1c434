/*
 * Reports scrolling to one listener in two ways: on each scroll position change, and at each
 * finger lift with whether the finger travelled vertically beyond the touch slop since it went
 * down. onTouchEvent only records the down position and a moved flag, then always passes the event
 * to the web view, so the web view's own scrolling and clicks still happen.
 */
package cn.com.syrerel.choice.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import cn.com.syrerel.choice.widget.webView.BaseWebView;

/**
 * 可以监听滚动的WebView：滚动时回调onScroll()，手指抬起时回调onScroll(是否上下滑动过)
 */
public class ScrollWebView extends BaseWebView {

    private OnScrollChangeListener onScrollChangeListener;
    /**
     * Minimum travel in pixels before a touch counts as a move, as given by ViewConfiguration for
     * this display.
     */
    private int mTouchSlop;
    /**
     * Gesture state; ACTION_DOWN resets both fields before each new touch.
     */
    private float mDownY;
    private boolean mHasMove;

    public ScrollWebView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
        this.onScrollChangeListener = onScrollChangeListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangeListener != null) {
            onScrollChangeListener.onScroll();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mHasMove = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only vertical distance counts. With a slop of 24 and a down at y=100, a move to
                // y=120 (20) is ignored, while y=130 (30) sets the flag. The flag stays set even
                // if the finger comes back.
                if (Math.abs(event.getY() - mDownY) > mTouchSlop) {
                    mHasMove = true;
                }
                break;
            // ACTION_CANCEL falls through to default, so a cancelled gesture reports nothing to
            // the listener.
            case MotionEvent.ACTION_UP:
                if (onScrollChangeListener != null) {
                    onScrollChangeListener.onScroll(mHasMove);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public interface OnScrollChangeListener {
        /** 页面滚动 */
        void onScroll();

        /** 手指抬起，hasMove 表示这次是否上下滑动过 */
        void onScroll(Boolean hasMove);
    }
}
