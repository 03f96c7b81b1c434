/*
 * Shrinks its image vertically by a factor from 1 to 0, keeping the bottom edge fixed. It uses
 * view scale, not layout, so neighbouring views do not move.
 */
package cn.com.syrerel.choice.widget.pulltozoom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 头图底部的蒙层图片：列表上滑时按比例从底边往下收起。
 */
public class MashImageView extends ImageView {

    public MashImageView(Context context) {
        super(context);
    }

    public MashImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param scale 1 完整显示，0 完全收起
     */
    public void setScale(float scale) {
        // The pivot is set on each call because the height may have changed.
        setPivotY(getHeight());
        setScaleY(scale);
    }
}
