/*
 * Stand-in for cn.com.pc.framwork.module.imageloader.ImageLoaderConfig of the maker's in-house app
 * framework (not available): the images ImageLoader shows while loading and after a failure.
 */
package cn.com.pc.framwork.module.imageloader;

public class ImageLoaderConfig {
    /** 0: none */
    private final int imageDefault;
    private final int imageOnFail;

    private ImageLoaderConfig(Builder builder) {
        this.imageDefault = builder.imageDefault;
        this.imageOnFail = builder.imageOnFail;
    }

    int getImageDefault() {
        return imageDefault;
    }

    int getImageOnFail() {
        return imageOnFail;
    }

    public static class Builder {
        private int imageDefault;
        private int imageOnFail;

        /** Shown while loading (a drawable or colour resource). */
        public Builder setImageDefault(int resId) {
            this.imageDefault = resId;
            return this;
        }

        /** Shown when the load fails (a drawable or colour resource). */
        public Builder setImageOnFail(int resId) {
            this.imageOnFail = resId;
            return this;
        }

        public ImageLoaderConfig build() {
            return new ImageLoaderConfig(this);
        }
    }
}
