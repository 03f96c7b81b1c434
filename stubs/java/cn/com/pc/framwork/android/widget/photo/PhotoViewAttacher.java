/*
 * Stand-in for cn.com.pc.framwork.android.widget.photo.PhotoViewAttacher of the maker's in-house
 * app framework (not available): only its tap listener type.
 */
package cn.com.pc.framwork.android.widget.photo;

import android.view.View;

public class PhotoViewAttacher {

    public interface OnViewTapListener {
        /** x and y: where the tap landed, in the view's coordinates. */
        void onViewTap(View view, float x, float y);
    }
}
