/*
 * Holds a list of recently updated articles from subscribed specials. Each entry has an id, title,
 * image, author, special name and a date-time string. Every value is stored and returned as given,
 * with no parsing.
 */
package cn.com.syrerel.choice.model;

import java.util.List;

/**
 * 订阅更新: new articles of subscribed specials.
 */
public class SubUpdate {
    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    public static class DataEntity {
        /**
         * A number in text.
         */
        private String articleID;
        private String title;
        private String imageUrl;
        private String authorName;
        private String specialName;
        /**
         * yyyy-MM-dd HH:mm:ss.
         */
        private String datetime;

        /**
         * Returned as text, so a caller that opens the article by an int id must parse it. Parsing
         * throws on a blank value.
         */
        public String getArticleID() {
            return articleID;
        }

        public void setArticleID(String articleID) {
            this.articleID = articleID;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getAuthorName() {
            return authorName;
        }

        public void setAuthorName(String authorName) {
            this.authorName = authorName;
        }

        public String getSpecialName() {
            return specialName;
        }

        public void setSpecialName(String specialName) {
            this.specialName = specialName;
        }

        public String getDatetime() {
            return datetime;
        }

        public void setDatetime(String datetime) {
            this.datetime = datetime;
        }
    }
}
