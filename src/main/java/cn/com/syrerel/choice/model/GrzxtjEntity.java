/*
 * Holds one element of the grzxtj list in Advertisement as nine independent Strings with plain
 * accessors. Nothing is parsed or checked, and each field stays null until its setter runs.
 */
package cn.com.syrerel.choice.model;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so Java derives one from the class shape. Adding, removing or
 * renaming a field changes that value and makes earlier serialized copies fail to load.
 */
public class GrzxtjEntity implements Serializable {
    private String image;
    private String title;
    /**
     * seq is kept as text, so ordering entries by it compares characters and not numbers: "10"
     * sorts before "9".
     */
    private String seq;
    private String vc_uri;
    private String to_uri;
    private String vc3d_uri;
    private String cc3d_uri;
    private String cc_uri;
    /**
     * Like the other fields, bigImg is independent of image; setting one never fills the other.
     */
    private String bigImg;

    public void setImage(String image) {
        this.image = image;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public void setVc_uri(String vc_uri) {
        this.vc_uri = vc_uri;
    }

    public void setTo_uri(String to_uri) {
        this.to_uri = to_uri;
    }

    public void setVc3d_uri(String vc3d_uri) {
        this.vc3d_uri = vc3d_uri;
    }

    public void setCc3d_uri(String cc3d_uri) {
        this.cc3d_uri = cc3d_uri;
    }

    public void setCc_uri(String cc_uri) {
        this.cc_uri = cc_uri;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getSeq() {
        return seq;
    }

    public String getVc_uri() {
        return vc_uri;
    }

    public String getTo_uri() {
        return to_uri;
    }

    public String getVc3d_uri() {
        return vc3d_uri;
    }

    public String getCc3d_uri() {
        return cc3d_uri;
    }

    public String getCc_uri() {
        return cc_uri;
    }

    public String getBigImg() {
        return bigImg;
    }

    public void setBigImg(String bigImg) {
        this.bigImg = bigImg;
    }
}
