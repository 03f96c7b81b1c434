/*
 * Holds the single mainad entry of Advertisement: nine Strings plus a byte array, with plain
 * accessors and no logic. delay, age and interval are kept as Strings, so a value such as "3000"
 * must be parsed before it can be used as a number.
 */
package cn.com.syrerel.choice.model;

import java.io.Serializable;

public class MainadEntity implements Serializable{
    /**
     * Stays null until setDelay runs; unlike the ints elsewhere, there is no 0 default to fall
     * back on.
     */
    private String delay;
    private String age;
    private String interval;
    private String image;
    private String vc_uri;
    private String to_uri;
    private String vc3d_uri;
    private String cc3d_uri;
    private String cc_uri;
    /**
     * The array is neither copied on set nor on get, so writing to it after setImgBytes, or to the
     * array returned by getImgBytes, changes this entity. The array also goes into the serialized
     * form, so a large image makes the serialized object large.
     */
    private byte[] imgBytes;

    public byte[] getImgBytes() {
        return imgBytes;
    }

    public void setImgBytes(byte[] imgBytes) {
        this.imgBytes = imgBytes;
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public void setImage(String image) {
        this.image = image;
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

    public String getDelay() {
        return delay;
    }

    public String getAge() {
        return age;
    }

    public String getInterval() {
        return interval;
    }

    public String getImage() {
        return image;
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
}
