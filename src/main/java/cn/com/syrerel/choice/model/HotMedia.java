/*
 * Holds one page of the hot author list: the authors on that page, the page number and a total.
 * FindResultModel.MediaModel extends DataEntity, so any change to DataEntity's fields also changes
 * what search results carry.
 */
package cn.com.syrerel.choice.model;

import java.util.List;

/**
 * 热门自媒体.
 */
public class HotMedia {
    private List<DataEntity> data;
    /**
     * Page these authors belong to, as given in the data.
     */
    private int pageNo;
    /**
     * Total as given in the data; nothing ties it to data.size().
     */
    private int total;

    public List<DataEntity> getData() {
        return data;
    }

    public void setData(List<DataEntity> data) {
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

    /**
     * One author; also the base class of search-result authors.
     */
    public static class DataEntity {
        private int authorID;
        private String authorName;
        private String authorUrl;
        private String desc;
        /**
         * Number of articles by this author.
         */
        private int articleNum;

        public int getAuthorID() {
            return authorID;
        }

        public void setAuthorID(int authorID) {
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
    }
}
