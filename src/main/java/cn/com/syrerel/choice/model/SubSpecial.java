/*
 * Holds the list of subscribed specials. Each entry has an id, a name, an image address and two
 * counts kept as text. Values are stored and returned as given, with no conversion or checks.
 */
package cn.com.syrerel.choice.model;

import java.util.List;

/**
 * 订阅的专题.
 */
public class SubSpecial {
    /**
     * Null until setData is called.
     */
    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    public static class DataEntity {
        private String specialID;
        private String specialName;
        private String imageUrl;
        /**
         * A number in text.
         */
        private String articleCount;
        /**
         * A number in text.
         */
        private String followCount;

        public String getSpecialID() {
            return specialID;
        }

        public void setSpecialID(String specialID) {
            this.specialID = specialID;
        }

        public String getSpecialName() {
            return specialName;
        }

        public void setSpecialName(String specialName) {
            this.specialName = specialName;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        /**
         * Returns the text unchanged. Integer.parseInt on it throws NumberFormatException when the
         * text is empty or not a number.
         */
        public String getArticleCount() {
            return articleCount;
        }

        public void setArticleCount(String articleCount) {
            this.articleCount = articleCount;
        }

        /**
         * Same as getArticleCount: a caller that needs a number must parse the text and handle a
         * blank value.
         */
        public String getFollowCount() {
            return followCount;
        }

        public void setFollowCount(String followCount) {
            this.followCount = followCount;
        }
    }
}
