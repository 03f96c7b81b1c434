/*
 * Displays an image URI in an ImageView through the framework ImageLoader. It maps the loader's
 * success and error callbacks onto the optional listener's complete and failed callbacks, after
 * first reporting started.
 */
package cn.com.syrerel.choice.utils;

import android.widget.ImageView;

import cn.com.pc.framwork.module.imageloader.ImageLoader;

/**
 * 图片显示（交给框架的ImageLoader），可带加载监听
 */
public class UniversalImageLoadTool {

    public static void disPlay(String uri, ImageView imageView) {
        // Same as the three-argument form with no listener.
        disPlay(uri, imageView, null);
    }

    public static void disPlay(final String uri, final ImageView imageView, final ImageLoadingListener listener) {
        if (listener != null) {
            // Fires before any check, even for an empty URI.
            listener.onLoadingStarted(uri, imageView);
        }
        // Nothing to show clears the view.
        if (TextUtils.isEmpty(uri)) {
            // There is no return here, so ImageLoader.load still runs with the same empty URI.
            imageView.setImageDrawable(null);
        }
        // uri and imageView are final so the anonymous callback can report them back to the
        // listener.
        ImageLoader.load(uri, imageView, 0, 0, new cn.com.pc.framwork.module.imageloader.ImageLoadingListener() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onLoadingComplete(uri, imageView);
                }
            }

            @Override
            public void onError() {
                if (listener != null) {
                    listener.onLoadingFailed(uri, imageView);
                }
            }
        });
    }
}
