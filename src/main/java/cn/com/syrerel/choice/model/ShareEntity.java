/*
 * Holds what the share dialog needs: the address, title, message and image to share, plus the
 * page's pictures, secondary special names, an author id and the collect and comment counts. The
 * two counts have different types: collectCount is text and commentCount an int, so arithmetic on
 * the collect count first needs parsing, for example "12" through Integer.parseInt gives 12.
 */
package cn.com.syrerel.choice.model;

import java.util.ArrayList;

/**
 * What the share dialog shares, plus the counts of the page.
 */
public class ShareEntity {
    private String url;
    private String title;
    private String shareMessage;
    /**
     * Image attached to the share; held apart from image and publicImageUrl, all three kept as
     * given.
     */
    private String shareImgUrl;
    private String image;
    /**
     * Pictures of the page, for the picture viewer.
     */
    private ArrayList<String> imageList;
    /**
     * Names of the secondary specials tied to the page.
     */
    private ArrayList<String> secondarySpecialNameList;
    private String publicImageUrl;
    /**
     * Author id as text.
     */
    private String authorWXID;
    /**
     * A number in text.
     */
    private String collectCount;
    /**
     * Comment count as an int, which can be replaced with a new value such as
     * CommentResult.getCommentCount().
     */
    private int commentCount;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShareMessage() {
        return shareMessage;
    }

    public void setShareMessage(String shareMessage) {
        this.shareMessage = shareMessage;
    }

    public String getShareImgUrl() {
        return shareImgUrl;
    }

    public void setShareImgUrl(String shareImgUrl) {
        this.shareImgUrl = shareImgUrl;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public ArrayList<String> getImageList() {
        return imageList;
    }

    public void setImageList(ArrayList<String> imageList) {
        this.imageList = imageList;
    }

    public ArrayList<String> getSecondarySpecialNameList() {
        return secondarySpecialNameList;
    }

    public void setSecondarySpecialNameList(ArrayList<String> secondarySpecialNameList) {
        this.secondarySpecialNameList = secondarySpecialNameList;
    }

    public String getPublicImageUrl() {
        return publicImageUrl;
    }

    public void setPublicImageUrl(String publicImageUrl) {
        this.publicImageUrl = publicImageUrl;
    }

    public String getAuthorWXID() {
        return authorWXID;
    }

    public void setAuthorWXID(String authorWXID) {
        this.authorWXID = authorWXID;
    }

    public String getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(String collectCount) {
        this.collectCount = collectCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }
}
