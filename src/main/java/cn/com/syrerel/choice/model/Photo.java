/*
 * Pairs a picture path with a selection flag for the album picker and implements Serializable, so
 * both fields can be written with standard Java serialization.
 */
package cn.com.syrerel.choice.model;

import java.io.Serializable;

/**
 * One picture in the album picker and its preview.
 */
public class Photo implements Serializable {
    private String imagePath;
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

    /**
     * Named setIsSelected while the getter is isSelected, so bean tools see different property
     * names for the two.
     */
    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
