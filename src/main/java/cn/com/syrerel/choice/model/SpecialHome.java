/*
 * Models a paged payload: a status, a message and paging numbers at the top, with a DataEntity
 * that nests one introduce block and a list of articles. All classes only store and return what
 * they are given; no value is derived from another. The nested classes are static, so each can be
 * created on its own without an enclosing SpecialHome. Callers walk it as getData(), then
 * getIntroduce() or getArticleList(), checking each level for null.
 */
package cn.com.syrerel.choice.model;

import java.io.Serializable;
import java.util.List;

public class SpecialHome implements Serializable {
    /**
     * Null until setData runs, so getData().getArticleList() throws NullPointerException when no
     * data was set.
     */
    private DataEntity data;
    private String msg;
    /**
     * pageNo, pageSize and total are independent ints defaulting to 0. Nothing checks that pageNo
     * lies inside the range that total and pageSize imply.
     */
    private int pageNo;
    private int pageSize;
    /**
     * Stored as given; no status value is interpreted or mapped to msg here.
     */
    private int status;
    private int total;

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public DataEntity getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getStatus() {
        return status;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Pairs one introduce block with the article list; either one can be null on its own, and an
     * empty list is kept as empty.
     */
    public static class DataEntity {
        private IntroduceEntity introduce;
        /**
         * The list is stored by reference, so later changes to it by the caller show through
         * getArticleList.
         */
        private List<ArticleListEntity> articleList;

        public void setIntroduce(IntroduceEntity introduce) {
            this.introduce = introduce;
        }

        public void setArticleList(List<ArticleListEntity> articleList) {
            this.articleList = articleList;
        }

        public IntroduceEntity getIntroduce() {
            return introduce;
        }

        public List<ArticleListEntity> getArticleList() {
            return articleList;
        }

        /**
         * Keeps all seven values as Strings, including the three counts. It has the same fields as
         * SpecialList's nested SpecialListEntity plus authorCount.
         */
        public static class IntroduceEntity {
            private String articleCount;
            /**
             * authorCount is text like the other counts; "5" must be parsed to get 5.
             */
            private String authorCount;
            private String followCount;
            private String imageUrl;
            private String secondarySpecialID;
            private String secondarySpecialName;
            private String secondarySpecialText;

            public void setArticleCount(String articleCount) {
                this.articleCount = articleCount;
            }

            public void setAuthorCount(String authorCount) {
                this.authorCount = authorCount;
            }

            public void setFollowCount(String followCount) {
                this.followCount = followCount;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public void setSecondarySpecialID(String secondarySpecialID) {
                this.secondarySpecialID = secondarySpecialID;
            }

            public void setSecondarySpecialName(String secondarySpecialName) {
                this.secondarySpecialName = secondarySpecialName;
            }

            public void setSecondarySpecialText(String secondarySpecialText) {
                this.secondarySpecialText = secondarySpecialText;
            }

            public String getArticleCount() {
                return articleCount;
            }

            public String getAuthorCount() {
                return authorCount;
            }

            public String getFollowCount() {
                return followCount;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public String getSecondarySpecialID() {
                return secondarySpecialID;
            }

            public String getSecondarySpecialName() {
                return secondarySpecialName;
            }

            public String getSecondarySpecialText() {
                return secondarySpecialText;
            }
        }

        /**
         * One article row, with seven Strings and proCount as its only int.
         */
        public static class ArticleListEntity {
            private String articleID;
            private String authorID;
            private String authorName;
            private String authorUrl;
            private String imageUrl;
            /**
             * Defaults to 0 when never set, so a zero count cannot be told apart from a missing
             * one.
             */
            private int proCount;
            private String specialName;
            private String title;

            public int getProCount() {
                return proCount;
            }

            public void setProCount(int proCount) {
                this.proCount = proCount;
            }

            public void setArticleID(String articleID) {
                this.articleID = articleID;
            }

            public void setAuthorID(String authorID) {
                this.authorID = authorID;
            }

            public void setAuthorName(String authorName) {
                this.authorName = authorName;
            }

            public void setAuthorUrl(String authorUrl) {
                this.authorUrl = authorUrl;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public void setSpecialName(String specialName) {
                this.specialName = specialName;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getArticleID() {
                return articleID;
            }

            public String getAuthorID() {
                return authorID;
            }

            public String getAuthorName() {
                return authorName;
            }

            public String getAuthorUrl() {
                return authorUrl;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public String getSpecialName() {
                return specialName;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
