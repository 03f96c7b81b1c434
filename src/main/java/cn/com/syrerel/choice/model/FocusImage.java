/*
 * Holds the quote picture of one day, as DailyArticles carries it: picture address, quote text,
 * its author and a subject line.
 */
package cn.com.syrerel.choice.model;

/**
 * Quote picture that closes a day.
 */
public class FocusImage {
    /**
     * Identifies this picture; stays 0 when the data has none.
     */
    private int focusID;
    private String imageUrl;
    private String desc;
    /**
     * Author as plain text, named author here rather than authorName as in FocusArticle.
     */
    private String author;
    private String subjectFocusText;

    public int getFocusID() {
        return focusID;
    }

    public void setFocusID(int focusID) {
        this.focusID = focusID;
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

    public String getSubjectFocusText() {
        return subjectFocusText;
    }

    public void setSubjectFocusText(String subjectFocusText) {
        this.subjectFocusText = subjectFocusText;
    }
}
