/*
 * Stand-in for cn.com.pc.framwork.android.widget.photo.PhotoView of the maker's in-house app
 * framework (not available): an ImageView that reports taps to an OnViewTapListener (no zooming).
 */
package cn.com.pc.framwork.android.widget.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    /** Where the last touch ended, for the tap listener. */
    private float lastX;
    private float lastY;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnViewTapListener(final PhotoViewAttacher.OnViewTapListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onViewTap(v, lastX, lastY);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        lastX = event.getX();
        lastY = event.getY();
        return super.onTouchEvent(event);
    }
}
