/*
 * Holds one entry as five Strings with plain accessors and no logic. Counts arrive and stay as
 * text, so any arithmetic needs the caller to parse them. Its fields match SecondaryListEntity one
 * for one, but the two types are unrelated, so one cannot be passed where the other is expected.
 */
package cn.com.syrerel.choice.model;

public class HotSpecialEntity {
    /**
     * To use a count as a number, parse it: Integer.parseInt("12") gives 12, but a null or
     * non-numeric value throws NumberFormatException.
     */
    private String articleCount;
    private String followCount;
    private String imageUrl;
    private String secondarySpecialID;
    private String secondarySpecialName;

    public void setArticleCount(String articleCount) {
        this.articleCount = articleCount;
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

    public String getArticleCount() {
        return articleCount;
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
}
