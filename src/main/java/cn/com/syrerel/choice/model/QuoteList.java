/*
 * Holds the 每日一句 entries of recent days, one Quote per day with date, image address, text, author
 * and subject line.
 */
package cn.com.syrerel.choice.model;

import java.util.List;

/**
 * 每日一句 of the last days.
 */
public class QuoteList {
    /**
     * Null until set; entries keep the order of the data.
     */
    private List<Quote> data;

    public List<Quote> getData() {
        return data;
    }

    public void setData(List<Quote> data) {
        this.data = data;
    }

    /**
     * Dates are strings; in the fixed yyyy-MM-dd form every part has a fixed width, so comparing
     * the strings gives the same order as comparing the dates.
     */
    public static class Quote {
        /**
         * yyyy-MM-dd.
         */
        private String date;
        private String imageUrl;
        private String desc;
        private String author;
        private String subjectText;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getSubjectText() {
            return subjectText;
        }

        public void setSubjectText(String subjectText) {
            this.subjectText = subjectText;
        }
    }
}
