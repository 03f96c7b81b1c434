/*
 * Adds an image-loading configuration that uses the same placeholder for loading and failed
 * images; the ImageLoaderConfig method can replace it.
 */
package cn.com.syrerel.choice.base;

import android.os.Bundle;

import cn.com.pc.framwork.module.imageloader.ImageLoaderConfig;
import cn.com.syrerel.choice.R;

public abstract class BaseImgActivity extends BaseActivity {

    protected ImageLoaderConfig imageLoaderConfig = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built after super.onCreate, which has already run the layout and init hooks, so those
        // hooks still see a null config.
        ImageLoaderConfig.Builder builder = new ImageLoaderConfig.Builder();
        builder.setImageDefault(R.mipmap.defalt_280x180);
        builder.setImageOnFail(R.mipmap.defalt_280x180);
        imageLoaderConfig = builder.build();
    }

    public void ImageLoaderConfig(ImageLoaderConfig imageLoaderConfig) {
        this.imageLoaderConfig = imageLoaderConfig;
    }

}
