/*
 * Carries what a picture viewer needs: image addresses and, for a quote picture, its text, author
 * and date. It is Serializable, and the list is declared as ArrayList, which is itself
 * Serializable, so the whole bean can be put into a Bundle as one value.
 */
package cn.com.syrerel.choice.module.choice.viewpicture;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What the picture viewer shows.
 */
public class PictureBean implements Serializable {
    private ArrayList<String> imageList;
    /**
     * 1 a quote picture shown with its text, 0 plain pictures.
     */
    private int type;
    private String content;
    private String author;
    /**
     * yyyy-MM-dd.
     */
    private String time;

    public ArrayList<String> getImageList() {
        return imageList;
    }

    public void setImageList(ArrayList<String> imageList) {
        this.imageList = imageList;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
