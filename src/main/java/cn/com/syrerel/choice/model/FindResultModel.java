/*
 * Carries one search result: the counts of matched articles and authors next to the lists of
 * matching authors and articles. Authors reuse the hot-list author fields through MediaModel, so
 * any field added to HotMedia.DataEntity also appears here. The counts are stored apart from the
 * lists and nothing here ties them together, so total and authorNum need not equal the sizes of
 * articleLists and media.
 */
package cn.com.syrerel.choice.model;

import java.util.ArrayList;

/**
 * 搜索结果.
 */
public class FindResultModel {
    /**
     * Number of articles found.
     */
    private int total;
    /**
     * Number of authors found.
     */
    private int authorNum;
    /**
     * Matching authors; null until set, and its size is not checked against authorNum.
     */
    private ArrayList<MediaModel> media;
    /**
     * Matching articles; null until set, and its size is not checked against total.
     */
    private ArrayList<ArticleList> articleLists;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getAuthorNum() {
        return authorNum;
    }

    public void setAuthorNum(int authorNum) {
        this.authorNum = authorNum;
    }

    public ArrayList<MediaModel> getMedia() {
        return media;
    }

    public void setMedia(ArrayList<MediaModel> media) {
        this.media = media;
    }

    public ArrayList<ArticleList> getArticleLists() {
        return articleLists;
    }

    public void setArticleLists(ArrayList<ArticleList> articleLists) {
        this.articleLists = articleLists;
    }

    /**
     * A matching author: the same fields as a hot-list author.
     */
    public static class MediaModel extends HotMedia.DataEntity {
    }

    /**
     * One matching article with its id, title, image address, author name and a product count.
     */
    public static class ArticleList {
        private int articleID;
        private String title;
        private String imageUrl;
        private String authorName;
        /**
         * Number of products tied to this article, kept as a plain int with no range check.
         */
        private int productNum;

        public int getArticleID() {
            return articleID;
        }

        public void setArticleID(int articleID) {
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

        public int getProductNum() {
            return productNum;
        }

        public void setProductNum(int productNum) {
            this.productNum = productNum;
        }
    }
}
