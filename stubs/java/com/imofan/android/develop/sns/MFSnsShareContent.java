/*
 * Stand-in for com.imofan.android.develop.sns.MFSnsShareContent of the Mofang share SDK (not
 * available): what to share. Serializable, as it travels in an Intent extra.
 */
package com.imofan.android.develop.sns;

import java.io.Serializable;

public class MFSnsShareContent implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String content;
    private String description;
    private String image;
    private String url;
    private String wapUrl;
    private String hideContent;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWapUrl(String wapUrl) {
        this.wapUrl = wapUrl;
    }

    public void setHideContent(String hideContent) {
        this.hideContent = hideContent;
    }
}
