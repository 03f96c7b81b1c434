package cn.com.syrerel.choice.utils;

import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * 图片显示（交给Picasso），可带加载监听
 */
public class UniversalImageLoadTool {

    public static void disPlay(String uri, ImageView imageView) {
        disPlay(uri, imageView, null);
    }

    public static void disPlay(final String uri, final ImageView imageView, final ImageLoadingListener listener) {
        if (listener != null) {
            listener.onLoadingStarted(uri, imageView);
        }
        // Picasso rejects an empty path; a null one just clears the view.
        String path = TextUtils.isEmpty(uri) ? null : uri;
        Picasso.with(imageView.getContext()).load(path).into(imageView, new Callback() {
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
