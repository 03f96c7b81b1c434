/*
 * Holds one day of the home list as it arrives in the data: the data field wraps that day's date,
 * the date of the next day to load, one head article, one closing quote picture and the rest of
 * the day's articles. The getters return the stored references as they are, so changes made
 * through a returned list reach this object.
 */
package cn.com.syrerel.choice.model;

import java.util.List;

/**
 * 每日精选: one day of the home list.
 */
public class DailyArticles {
    /**
     * Null until set, so any read of the day's parts must check it first.
     */
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public static class DataEntity {
        /**
         * yyyy-MM-dd.
         */
        private String date;
        /**
         * yyyy-MM-dd of the day to load next; empty when there is none.
         */
        private String nextDate;
        private FocusArticle focusArticle;
        private FocusImage focusImage;
        /**
         * The day's remaining articles, kept in data order; the head article is held apart in
         * focusArticle.
         */
        private List<Article> articleList;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getNextDate() {
            return nextDate;
        }

        public void setNextDate(String nextDate) {
            this.nextDate = nextDate;
        }

        public FocusArticle getFocusArticle() {
            return focusArticle;
        }

        public void setFocusArticle(FocusArticle focusArticle) {
            this.focusArticle = focusArticle;
        }

        public FocusImage getFocusImage() {
            return focusImage;
        }

        public void setFocusImage(FocusImage focusImage) {
            this.focusImage = focusImage;
        }

        public List<Article> getArticleList() {
            return articleList;
        }

        public void setArticleList(List<Article> articleList) {
            this.articleList = articleList;
        }
    }
}
