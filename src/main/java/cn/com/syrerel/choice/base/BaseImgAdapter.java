/*
 * Adapter base that carries an image-loading configuration for subclasses: constructors without a
 * config build one with the same placeholder for loading and failed images, while the others store
 * the given config as is.
 */
package cn.com.syrerel.choice.base;

import android.content.Context;

import cn.com.pc.framwork.module.imageloader.ImageLoaderConfig;
import cn.com.syrerel.choice.R;

import java.util.List;

public class BaseImgAdapter<T> extends BaseAdapter<T> {

    protected ImageLoaderConfig imageLoaderConfig = null;

    public BaseImgAdapter(Context mContext) {
        super(mContext);

        // Uses the same placeholder builder as the list constructor below, so changing the default
        // image means changing both.
        ImageLoaderConfig.Builder builder = new ImageLoaderConfig.Builder();
        builder.setImageDefault(R.mipmap.defalt_280x180);
        builder.setImageOnFail(R.mipmap.defalt_280x180);
        imageLoaderConfig = builder.build();
    }

    public BaseImgAdapter(Context mContext, ImageLoaderConfig imageLoaderConfig){
        super(mContext);
        // Stored as given, so passing null leaves the adapter without any config.
        this.imageLoaderConfig = imageLoaderConfig;
    }

    public BaseImgAdapter(Context mContext, List<T> datas) {
        super(mContext, datas);

        ImageLoaderConfig.Builder builder = new ImageLoaderConfig.Builder();
        builder.setImageDefault(R.mipmap.defalt_280x180);
        builder.setImageOnFail(R.mipmap.defalt_280x180);
        imageLoaderConfig = builder.build();
    }

    public BaseImgAdapter(Context mContext, List<T> datas, ImageLoaderConfig imageLoaderConfig){
        super(mContext, datas);
        this.imageLoaderConfig = imageLoaderConfig;
    }

}
