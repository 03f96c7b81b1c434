/*
 * Clips the ImageView's drawing to a shape rebuilt on every onDraw. By default the shape is the
 * view's inscribed circle; TYPE_ROUND switches it to a rounded rectangle whose corner radius is
 * held in pixels. setType and setBorderRadius change the shape and redraw only when the value
 * actually changes. Radius arguments are given in dp and converted once, when set.
 */
package cn.com.syrerel.choice.widget.circleimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形或圆角的ImageView，默认圆形；setType(TYPE_ROUND) 后为圆角，圆角大小由 setBorderRadius 设置。
 */
public class RoundImageView extends ImageView {

    public static final int TYPE_CIRCLE = 0;
    public static final int TYPE_ROUND = 1;

    /**
     * TYPE_ROUND selects the rounded rectangle; any other value draws the circle.
     */
    private int type = TYPE_CIRCLE;
    private int borderRadius; // px
    /**
     * The path and rect are reused across draws instead of being allocated in onDraw.
     */
    private Path clipPath = new Path();
    private RectF rect = new RectF();

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderRadius = dp2px(10);
    }

    private int dp2px(int dp) {
        // Adding 0.5 rounds to the nearest pixel: 10dp at density 2.75 is 27.5, which becomes
        // 28px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setType(int type) {
        if (this.type != type) {
            this.type = type;
            invalidate();
        }
    }

    /**
     * 圆角大小，单位dp
     */
    public void setBorderRadius(int borderRadius) {
        int px = dp2px(borderRadius);
        if (this.borderRadius != px) {
            this.borderRadius = px;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        rect.set(0, 0, getWidth(), getHeight());
        if (type == TYPE_ROUND) {
            clipPath.addRoundRect(rect, borderRadius, borderRadius, Path.Direction.CW);
        } else {
            // Example: a 200x120 view gets a circle of radius 60 centred at (100, 60), and the
            // rest is cut off.
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        }
        // Saving and restoring around super.onDraw limits the clip to the image and leaves the
        // canvas as it was for later drawing.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
