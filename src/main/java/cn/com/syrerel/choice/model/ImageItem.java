/*
 * Pairs a picture path with a selection flag and implements Serializable, so both fields can be
 * written out with standard Java serialization.
 */
package cn.com.syrerel.choice.model;

import java.io.Serializable;

/**
 * One picture of a system album bucket.
 */
public class ImageItem implements Serializable {
    private String imagePath;
    /**
     * Same fields as Photo, but the setter here is setSelected rather than setIsSelected.
     */
    private boolean isSelected;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
