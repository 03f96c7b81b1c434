/*
 * Pairs a tag name with the list of articles filed under it. Both fields stay null until they are
 * set.
 */
package cn.com.syrerel.choice.model;

import java.util.List;

/**
 * Articles of one tag.
 */
public class TagArticles {
    private String tagName;
    private List<Article> data;

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public List<Article> getData() {
        return data;
    }

    public void setData(List<Article> data) {
        this.data = data;
    }
}
