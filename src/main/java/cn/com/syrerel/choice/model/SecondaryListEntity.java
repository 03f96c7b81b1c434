/*
 * Holds one element of SpecialListEntity's secondaryList as five Strings with plain accessors. It
 * has the same shape as HotSpecialEntity but is a separate type. Unlike the Advertisement
 * entities, it does not implement Serializable.
 */
package cn.com.syrerel.choice.model;

public class SecondaryListEntity {
    /**
     * Counts stay as text; parsing "7" gives 7, while null or "" throws NumberFormatException.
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
