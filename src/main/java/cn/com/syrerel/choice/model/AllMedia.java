/*
 * Holds the all-authors listing as a list of letter groups. Each group carries its letter, an
 * author count and its authors. All classes are plain data with getters and setters and no logic.
 */
package cn.com.syrerel.choice.model;

import java.util.List;

/**
 * 全部自媒体, grouped by initial letter.
 */
public class AllMedia {
    /**
     * Null until set; callers must check before iterating.
     */
    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    public static class DataEntity {
        /**
         * The letter of this group.
         */
        private String index;
        /**
         * Number of authors; 0 means an empty group.
         */
        private int rowNum;
        /**
         * rowNum is stored separately, so nothing here keeps it equal to authors.size(); this list
         * is null until set.
         */
        private List<Authors> authors;

        public String getIndex() {
            return index;
        }

        public void setIndex(String index) {
            this.index = index;
        }

        public int getRowNum() {
            return rowNum;
        }

        public void setRowNum(int rowNum) {
            this.rowNum = rowNum;
        }

        public List<Authors> getAuthors() {
            return authors;
        }

        public void setAuthors(List<Authors> authors) {
            this.authors = authors;
        }
    }

    /**
     * One author entry in a group.
     */
    public static class Authors {
        /**
         * The id is text, so compare it with equals, not as a number.
         */
        private String authorID;
        private String authorName;
        private String authorUrl;
        private String desc;
        /**
         * Defaults to 0 when the field is absent or unset.
         */
        private int articleNum;
        /**
         * Each author carries its own letter as well as the group's index; nothing here checks
         * that the two match.
         */
        private String letter;

        public String getAuthorID() {
            return authorID;
        }

        public void setAuthorID(String authorID) {
            this.authorID = authorID;
        }

        public String getAuthorName() {
            return authorName;
        }

        public void setAuthorName(String authorName) {
            this.authorName = authorName;
        }

        public String getAuthorUrl() {
            return authorUrl;
        }

        public void setAuthorUrl(String authorUrl) {
            this.authorUrl = authorUrl;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public int getArticleNum() {
            return articleNum;
        }

        public void setArticleNum(int articleNum) {
            this.articleNum = articleNum;
        }

        public String getLetter() {
            return letter;
        }

        public void setLetter(String letter) {
            this.letter = letter;
        }
    }
}
