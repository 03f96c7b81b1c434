/*
 * View helper base that adds an image-loading configuration with one placeholder for loading and
 * failed images.
 */
package cn.com.syrerel.choice.base;

import android.app.Activity;
import android.content.Context;

import cn.com.pc.framwork.module.imageloader.ImageLoaderConfig;
import cn.com.syrerel.choice.R;

/**
 * 自定义view的基类
 */
public abstract class BaseImgView extends BaseView{

    protected ImageLoaderConfig imageLoaderConfig = null;
    public BaseImgView() {
        super();
    }

    public BaseImgView(Context mContext, Activity mActivity) {
        super(mContext, mActivity);
        // Built after the super constructor has already run findViewById, setListener and init, so
        // those hooks see a null config; the no-argument constructor never builds one.
        ImageLoaderConfig.Builder builder = new ImageLoaderConfig.Builder();
        builder.setImageDefault(R.mipmap.defalt_280x180);
        builder.setImageOnFail(R.mipmap.defalt_280x180);
        imageLoaderConfig = builder.build();
    }

    public void ImageLoaderConfig(ImageLoaderConfig imageLoaderConfig){
           this.imageLoaderConfig = imageLoaderConfig;
    }
}
