/*
 * Wraps the collected-article list in a data field and reuses Article for each row; the list is
 * null until set.
 */
package cn.com.syrerel.choice.model;

import java.util.List;

/**
 * 我的收藏: collected articles.
 */
public class CollectArticle {
    private List<Article> data;

    public List<Article> getData() {
        return data;
    }

    public void setData(List<Article> data) {
        this.data = data;
    }
}
