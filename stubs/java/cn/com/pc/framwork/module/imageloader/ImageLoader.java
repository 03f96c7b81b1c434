/*
 * Stand-in for cn.com.pc.framwork.module.imageloader.ImageLoader of the maker's in-house app
 * framework (not available). Hands each load on to Picasso, which fetches through HttpManager (so
 * choice.server applies) and keeps the downloaded files under the app's cache dir. Its Picasso is
 * also Picasso's shared instance (Picasso.with), and Glide's web loads fetch the same way.
 */
package cn.com.pc.framwork.module.imageloader;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.utils.app.FileUtils;
import cn.com.pc.framwork.utils.operation.MD5Utils;

public class ImageLoader {
    private static Picasso picasso;
    private static LruCache memoryCache;
    private static File cacheDir;

    /**
     * Builds the Picasso instance, which Picasso.with then hands out too, and lets Glide fetch its
     * web images the same way. Picasso takes its shared instance only once in a process, so a new
     * Application (as each Robolectric test makes) keeps the instance and points the file cache
     * at its own cache dir.
     */
    public static synchronized void init(Context context) {
        Context appContext = context.getApplicationContext();
        cacheDir = getCacheDir(appContext);
        if (picasso == null) {
            memoryCache = new LruCache(appContext);
            picasso = new Picasso.Builder(appContext)
                    .downloader(new FileCacheDownloader())
                    .memoryCache(memoryCache)
                    .build();
            Picasso.setSingletonInstance(picasso);
        }
        Glide.get(appContext).register(GlideUrl.class, InputStream.class, new GlideUrlLoaderFactory());
    }

    public static void load(String url, ImageView imageView, ImageLoaderConfig config,
                            ImageLoadingListener listener) {
        load(url, imageView, config != null ? config.getImageDefault() : 0,
                config != null ? config.getImageOnFail() : 0, listener);
    }

    /** imageDefault shows while loading, imageOnFail after a failure; 0 for none. */
    public static void load(String url, ImageView imageView, int imageDefault, int imageOnFail,
                            final ImageLoadingListener listener) {
        Picasso loader = getPicasso(imageView.getContext());
        if (TextUtils.isEmpty(url)) {
            // nothing to load: the failure image, as for a failed load
            loader.cancelRequest(imageView);
            int resId = imageOnFail != 0 ? imageOnFail : imageDefault;
            if (resId != 0) {
                imageView.setImageResource(resId);
            }
            if (listener != null) {
                listener.onError();
            }
            return;
        }
        RequestCreator request = loader.load(url);
        if (imageDefault != 0) {
            request.placeholder(imageDefault);
        }
        if (imageOnFail != 0) {
            request.error(imageOnFail);
        }
        request.into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError() {
                if (listener != null) {
                    listener.onError();
                }
            }
        });
    }

    /** Shows a local resource at once (ending any load still running for the view). */
    public static void load(int resId, ImageView imageView, ImageLoaderConfig config,
                            ImageLoadingListener listener) {
        getPicasso(imageView.getContext()).cancelRequest(imageView);
        imageView.setImageResource(resId);
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /** Empties the memory and file caches. */
    public static void clearCache(Context context) {
        if (memoryCache != null) {
            memoryCache.clear();
        }
        File[] files = getCacheDir(context).listFiles();
        if (files != null) {
            for (File file : files) {
                FileUtils.delete(file);
            }
        }
    }

    /** Bytes in the file cache. */
    public static long getCacheSize() {
        long size = 0;
        File[] files = cacheDir != null ? cacheDir.listFiles() : null;
        if (files != null) {
            for (File file : files) {
                size += file.length();
            }
        }
        return size;
    }

    /** The cache file of url; it exists only once the image has been downloaded. */
    public static File getCache(Context context, String url) {
        return new File(getCacheDir(context), MD5Utils.digest2Str(url));
    }

    private static synchronized Picasso getPicasso(Context context) {
        if (picasso == null) {
            init(context);
        }
        return picasso;
    }

    private static File getCacheDir(Context context) {
        return new File(context.getApplicationContext().getCacheDir(), "image_cache");
    }

    /** The cache file of url, downloaded first when there is none yet. */
    private static File fetch(String url) throws IOException {
        File file = new File(cacheDir, MD5Utils.digest2Str(url));
        if (file.isFile()) {
            return file;
        }
        byte[] bytes = HttpManager.getInstance().syncRequest(url, HttpManager.RequestType.FORCE_NETWORK,
                HttpManager.RequestMode.GET, null, null, null).getBytes();
        cacheDir.mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
        return file;
    }

    /** Picasso's web loads. */
    private static class FileCacheDownloader implements Downloader {
        @Override
        public Response load(Uri uri, int networkPolicy) throws IOException {
            boolean cached = new File(cacheDir, MD5Utils.digest2Str(uri.toString())).isFile();
            File file = fetch(uri.toString());
            return new Response(new FileInputStream(file), cached, file.length());
        }

        @Override
        public void shutdown() {
        }
    }

    /** Glide's web loads (its String and Uri models come down to GlideUrl). */
    private static class GlideUrlLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {
        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new ModelLoader<GlideUrl, InputStream>() {
                @Override
                public DataFetcher<InputStream> getResourceFetcher(final GlideUrl url, int width, int height) {
                    return new DataFetcher<InputStream>() {
                        private InputStream stream;

                        @Override
                        public InputStream loadData(Priority priority) throws IOException {
                            stream = new FileInputStream(fetch(url.toStringUrl()));
                            return stream;
                        }

                        @Override
                        public void cleanup() {
                            try {
                                if (stream != null) {
                                    stream.close();
                                }
                            } catch (IOException e) {
                                // already read
                            }
                        }

                        @Override
                        public String getId() {
                            return url.getCacheKey();
                        }

                        @Override
                        public void cancel() {
                        }
                    };
                }
            };
        }

        @Override
        public void teardown() {
        }
    }
}
