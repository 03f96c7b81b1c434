/*
 * A horizontal row of ImageView dots. setCount rebuilds the row with the last remembered image.
 * setCurrentFocuse gives one dot the selected image and the rest the default. The default image id
 * is kept in a field, so a later setCount uses whatever image was last passed to either method.
 * The row is expected to hold only these ImageViews, since children are cast to ImageView.
 */
package cn.com.syrerel.choice.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 轮播图下方的圆点指示器，一排圆点，当前页的圆点换成选中图。
 */
public class FocuseCircleView extends LinearLayout {

    /**
     * 0 means no image is set yet; dots created then are blank ImageViews.
     */
    private int defaultResId;

    public FocuseCircleView(Context context) {
        this(context, null);
    }

    public FocuseCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * 设置圆点个数，圆点图片为resId
     */
    public void setCount(int count, int resId) {
        // Stored before the rebuild, so the new dots use it.
        defaultResId = resId;
        setCount(count);
    }

    /**
     * 设置圆点个数，沿用上次的圆点图片
     */
    public void setCount(int count) {
        // The row is replaced, not extended, so calling again with a smaller count removes dots.
        removeAllViews();
        // 3 dp on each side gives a 6 dp gap between neighbouring dots.
        int margin = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            if (defaultResId != 0) {
                dot.setImageResource(defaultResId);
            }
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, 0, margin, 0);
            addView(dot, lp);
        }
    }

    /**
     * 选中第position个圆点
     */
    public void setCurrentFocuse(int position, int defaultResId, int currentResId) {
        // Remembered so that a later setCount(count) uses this default image.
        this.defaultResId = defaultResId;
        // A position outside 0..count-1 leaves every dot on the default image.
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i == position ? currentResId : defaultResId);
        }
    }
}
