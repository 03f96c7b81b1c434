/*
 * Holds the head article of one day, as DailyArticles carries it: id, title with two subtitle
 * lines, a description, author name, image address and subject text. Values are kept exactly as
 * set, with no checks.
 */
package cn.com.syrerel.choice.model;

/**
 * Head article of a day.
 */
public class FocusArticle {
    /**
     * Identifies the article; stays 0 when the data has no id, because an int field defaults to 0.
     */
    private int articleID;
    private String title;
    /**
     * First of two subtitle lines; the two are separate fields and nothing here joins them.
     */
    private String subTitle1;
    private String subTitle2;
    private String desc;
    private String authorName;
    /**
     * Address of the head image, stored as text.
     */
    private String focusImageUrl;
    private String subjectText;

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

    public String getSubTitle1() {
        return subTitle1;
    }

    public void setSubTitle1(String subTitle1) {
        this.subTitle1 = subTitle1;
    }

    public String getSubTitle2() {
        return subTitle2;
    }

    public void setSubTitle2(String subTitle2) {
        this.subTitle2 = subTitle2;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getFocusImageUrl() {
        return focusImageUrl;
    }

    public void setFocusImageUrl(String focusImageUrl) {
        this.focusImageUrl = focusImageUrl;
    }

    public String getSubjectText() {
        return subjectText;
    }

    public void setSubjectText(String subjectText) {
        this.subjectText = subjectText;
    }
}
