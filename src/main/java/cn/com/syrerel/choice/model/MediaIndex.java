/*
 * Holds one author's home page: the author's name, image and description, plus one page of that
 * author's articles, with a page number and a total beside them. Only ArticleListEntity implements
 * Serializable; the outer classes and AuthorEntity do not, so only the article entries can be
 * written out with Java serialization on their own.
 */
package cn.com.syrerel.choice.model;

import java.io.Serializable;
import java.util.List;

/**
 * 自媒体主页: the author and a page of articles.
 */
public class MediaIndex {
    /**
     * Null until set; the author and the article list sit inside it.
     */
    private DataEntity data;
    /**
     * Page these articles belong to.
     */
    private int pageNo;
    /**
     * Total as given in the data; not checked against the article list's size.
     */
    private int total;

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public static class DataEntity {
        /**
         * The author this page belongs to.
         */
        private AuthorEntity author;
        /**
         * This page's articles, in data order.
         */
        private List<ArticleListEntity> articleList;

        public AuthorEntity getAuthor() {
            return author;
        }

        public void setAuthor(AuthorEntity author) {
            this.author = author;
        }

        public List<ArticleListEntity> getArticleList() {
            return articleList;
        }

        public void setArticleList(List<ArticleListEntity> articleList) {
            this.articleList = articleList;
        }

        public static class AuthorEntity {
            private String authorName;
            /**
             * Address of the author's image.
             */
            private String authorImage;
            private String desc;

            public String getAuthorName() {
                return authorName;
            }

            public void setAuthorName(String authorName) {
                this.authorName = authorName;
            }

            public String getAuthorImage() {
                return authorImage;
            }

            public void setAuthorImage(String authorImage) {
                this.authorImage = authorImage;
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }
        }

        /**
         * Serializable: ArticleFragment keeps a list of these in its arguments.
         */
        public static class ArticleListEntity implements Serializable {
            /**
             * Identifies the article.
             */
            private int articleID;
            private String title;
            private String imageUrl;
            /**
             * Name of the special the article belongs to.
             */
            private String specialName;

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

            public String getSpecialName() {
                return specialName;
            }

            public void setSpecialName(String specialName) {
                this.specialName = specialName;
            }
        }
    }
}
