/*
 * A Gallery that advances by itself every few seconds. A main-thread Handler re-posts
 * switchRunnable after each run, and each run sends a simulated right-arrow key press to move to
 * the next item. The autoSwitch flag records whether the carousel should run. Touch release and
 * re-attachment restart the timer only when it is set; onPouse clears it. The timer is stopped on
 * detach and while a finger is down.
 */
package cn.com.syrerel.choice.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 自动轮播的Gallery：startAutoSwitc 后每隔几秒切到下一张，手指按住时暂停。
 */
@SuppressWarnings("deprecation")
public class HeaderGallery extends Gallery {

    /**
     * Milliseconds between automatic moves.
     */
    private static final long SWITCH_INTERVAL = 4000;

    private boolean autoSwitch;
    /**
     * The main looper makes the runnable, and so the Gallery key handling, run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable switchRunnable = new Runnable() {
        @Override
        public void run() {
            // With zero or one item nothing moves, but the runnable still re-posts itself.
            if (getCount() > 1) {
                onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
            }
            // Re-posting here is what makes the switching repeat until the callbacks are removed.
            handler.postDelayed(this, SWITCH_INTERVAL);
        }
    };

    public HeaderGallery(Context context) {
        super(context);
    }

    public HeaderGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 开始自动轮播
     */
    public void startAutoSwitc() {
        autoSwitch = true;
        // Removing first keeps a single chain, so repeated starts do not stack up and switch
        // faster.
        handler.removeCallbacks(switchRunnable);
        handler.postDelayed(switchRunnable, SWITCH_INTERVAL);
    }

    /**
     * 暂停轮播
     */
    public void onPouse() {
        // Clearing the flag also stops touch release and re-attachment from restarting the timer.
        autoSwitch = false;
        handler.removeCallbacks(switchRunnable);
    }

    /**
     * 恢复轮播
     */
    public void onResume() {
        // Starts the carousel even if startAutoSwitc was never called.
        startAutoSwitc();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops the timer while the finger is down but keeps autoSwitch, so release can
                // resume it.
                handler.removeCallbacks(switchRunnable);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (autoSwitch) {
                    handler.removeCallbacks(switchRunnable);
                    // The full interval counts again from release, so a move never comes right
                    // after lifting.
                    handler.postDelayed(switchRunnable, SWITCH_INTERVAL);
                }
                break;
            default:
                break;
        }
        // The parent Gallery still handles scrolling and flinging.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts after re-attachment, since detaching removed the pending callback.
        if (autoSwitch) {
            startAutoSwitc();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping the pending runnable keeps the Handler from holding this view after it leaves
        // the window.
        handler.removeCallbacks(switchRunnable);
        super.onDetachedFromWindow();
    }
}
