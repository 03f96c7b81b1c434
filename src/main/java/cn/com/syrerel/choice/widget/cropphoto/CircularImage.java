/*
 * Clips drawing to the circle inscribed in the view, centred, with a radius of half the shorter
 * side. The path is rebuilt on each draw, and anything outside the circle stays undrawn.
 */
package cn.com.syrerel.choice.widget.cropphoto;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像ImageView：只显示内切圆内的部分。
 */
public class CircularImage extends ImageView {

    private Path clipPath = new Path();

    public CircularImage(Context context) {
        super(context);
    }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f,
                Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // The save and restore keep the clip from affecting any drawing after the image.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
