/*
 * Holds one page of products for a list, an author or an article, together with the response
 * status and message, the page number, a total and a share image address.
 */
package cn.com.syrerel.choice.model;

import java.util.List;

/**
 * Products of a list, an author or an article.
 */
public class ProductList {
    /**
     * Response status as a number; nothing here reads it, so callers check it and msg themselves.
     */
    private int status;
    private String msg;
    private List<Product> data;
    private int pageNo;
    /**
     * Total as given in the data; not checked against data.size().
     */
    private int total;
    private String shareImageUrl;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<Product> getData() {
        return data;
    }

    public void setData(List<Product> data) {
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

    public String getShareImageUrl() {
        return shareImageUrl;
    }

    public void setShareImageUrl(String shareImageUrl) {
        this.shareImageUrl = shareImageUrl;
    }
}
