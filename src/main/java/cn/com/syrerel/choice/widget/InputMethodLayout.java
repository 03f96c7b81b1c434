/*
 * Reports the soft keyboard showing or hiding by watching this layout's own height. onSizeChanged
 * compares the new height with the old one. When the layout shrank or grew by more than 100dp, it
 * calls the single registered listener with KEYBOARD_STATE_SHOW or KEYBOARD_STATE_HIDE.
 */
package cn.com.syrerel.choice.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 监听软键盘弹出和收起的根布局：窗口随键盘改变大小时，高度明显变小为弹出，变大为收起。
 */
public class InputMethodLayout extends RelativeLayout {

    /** 软键盘收起 */
    public static final int KEYBOARD_STATE_HIDE = -2;
    /** 软键盘弹出 */
    public static final int KEYBOARD_STATE_SHOW = -3;

    /**
     * Only one listener is held: setting a new one replaces the old one, and null turns the
     * callbacks off.
     */
    private onKeyBoardChangeListener onKeyBoardChangeListener;

    public InputMethodLayout(Context context) {
        super(context);
    }

    public InputMethodLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnkeyboardStateListener(onKeyBoardChangeListener listener) {
        this.onKeyBoardChangeListener = listener;
    }

    public onKeyBoardChangeListener getOnKeyBoardChangeListener() {
        return onKeyBoardChangeListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldh is 0 on the first layout pass, when there is no earlier height to compare, so no
        // event is sent then.
        if (onKeyBoardChangeListener == null || oldh == 0) {
            return;
        }
        // 高度变化超过100dp才认为是软键盘
        int threshold = (int) (100 * getResources().getDisplayMetrics().density);
        // Example on a density-3 screen: the threshold is 300px, and a drop from 1920 to 1100 is
        // 820px, so SHOW is sent. A change of 300px or less sends nothing.
        if (oldh - h > threshold) {
            onKeyBoardChangeListener.onKeyBoardStateChange(KEYBOARD_STATE_SHOW);
        } else if (h - oldh > threshold) {
            onKeyBoardChangeListener.onKeyBoardStateChange(KEYBOARD_STATE_HIDE);
        }
    }

    public interface onKeyBoardChangeListener {
        /**
         * @param state KEYBOARD_STATE_SHOW(-3) 或 KEYBOARD_STATE_HIDE(-2)
         */
        void onKeyBoardStateChange(int state);
    }
}
