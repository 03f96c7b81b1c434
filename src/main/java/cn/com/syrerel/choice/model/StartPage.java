/*
 * Describes a start-page ad: the image address, the address opened on tap, a nested image-and-link
 * pair for the user center, and the picture bytes once downloaded. The class and its nested class
 * are Serializable, so the whole ad can be written out as one object, bytes included.
 */
package cn.com.syrerel.choice.model;

import java.io.Serializable;

/**
 * 启动页 ad.
 */
public class StartPage implements Serializable {
    private String imageUrl;
    /**
     * Opened on tap.
     */
    private String schemeUrl;
    private UserCenter userCenter;
    /**
     * Filled by AdUtils with the downloaded image.
     */
    private byte[] imgBytes;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSchemeUrl() {
        return schemeUrl;
    }

    public void setSchemeUrl(String schemeUrl) {
        this.schemeUrl = schemeUrl;
    }

    public UserCenter getUserCenter() {
        return userCenter;
    }

    public void setUserCenter(UserCenter userCenter) {
        this.userCenter = userCenter;
    }

    public byte[] getImgBytes() {
        return imgBytes;
    }

    public void setImgBytes(byte[] imgBytes) {
        this.imgBytes = imgBytes;
    }

    /**
     * Must stay Serializable, or serializing a StartPage whose userCenter is non-null throws
     * NotSerializableException.
     */
    public static class UserCenter implements Serializable {
        private String imageUrl;
        private String url;

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
