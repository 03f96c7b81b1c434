/*
 * Holds one page of the user's 种草清单: the lists on that page, the page number and a total. Each
 * list carries its id, title, description, a product count and a list of image addresses, all kept
 * as given.
 */
package cn.com.syrerel.choice.model;

import java.util.List;

/**
 * 种草清单 of the user.
 */
public class InventoryList {
    /**
     * Lists on this page, in data order; null until set.
     */
    private List<DataEntity> data;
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

    public static class DataEntity {
        /**
         * Identifies the list.
         */
        private int listID;
        private String listTitle;
        private String listDesc;
        /**
         * Number of products.
         */
        private int num;
        /**
         * Image addresses for the list, in data order; null when the data has none, since Gson
         * leaves an absent field unset.
         */
        private List<String> listImageUrls;

        public int getListID() {
            return listID;
        }

        public void setListID(int listID) {
            this.listID = listID;
        }

        public String getListTitle() {
            return listTitle;
        }

        public void setListTitle(String listTitle) {
            this.listTitle = listTitle;
        }

        public String getListDesc() {
            return listDesc;
        }

        public void setListDesc(String listDesc) {
            this.listDesc = listDesc;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public List<String> getListImageUrls() {
            return listImageUrls;
        }

        public void setListImageUrls(List<String> listImageUrls) {
            this.listImageUrls = listImageUrls;
        }
    }
}
