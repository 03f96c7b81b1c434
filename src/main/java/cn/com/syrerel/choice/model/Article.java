/*
 * One row class carries the fields of every row kind: article, activity, rank and others. Nothing
 * here checks which fields fit which type, so readers should branch on type first. Fields that do
 * not apply to a row stay null, 0 or false.
 */
package cn.com.syrerel.choice.model;

import java.util.List;

/**
 * One row of the daily list, a tag list or the collect list: an article, an activity or a
 * rank, told apart by type.
 */
public class Article {
    /**
     * "article", "activity", "rank", "focusImage" or "extension".
     */
    private String type;
    /**
     * Numeric id; activityID below is a separate field used by activity rows.
     */
    private int articleID;
    private String title;
    private String subTitle1;
    private String subTitle2;
    private String desc;
    private String imageUrl;
    private String url;
    private String authorName;
    private int specialID;
    private String specialName;
    private String specialNameEn;
    /**
     * 1 collected.
     */
    private int isCollect;
    /**
     * Kept apart from isCollect; changing one does not change the other.
     */
    private int collectNum;
    /**
     * Null until set, for example on rows without tags.
     */
    private List<Tags> tagList;
    /**
     * A single product, separate from list, which holds the products of a rank row.
     */
    private Product product;
    private int activityID;
    private String activityName;
    private String activitySubTitle;
    /**
     * A number in text.
     */
    private String activityType;
    private String typeName;
    /**
     * 0 hidden, 1 not started, 2 running, 3 ended.
     */
    private int state;
    /**
     * Milliseconds.
     */
    private long startTime;
    /**
     * Milliseconds.
     */
    private long endTime;
    /**
     * Plain count, 0 until set.
     */
    private int userCount;
    private String chartName;
    /**
     * Products of a rank row.
     */
    private List<Product> list;
    /**
     * False until set.
     */
    private boolean recommend;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public int getSpecialID() {
        return specialID;
    }

    public void setSpecialID(int specialID) {
        this.specialID = specialID;
    }

    public String getSpecialName() {
        return specialName;
    }

    public void setSpecialName(String specialName) {
        this.specialName = specialName;
    }

    public String getSpecialNameEn() {
        return specialNameEn;
    }

    public void setSpecialNameEn(String specialNameEn) {
        this.specialNameEn = specialNameEn;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    public int getCollectNum() {
        return collectNum;
    }

    public void setCollectNum(int collectNum) {
        this.collectNum = collectNum;
    }

    public List<Tags> getTagList() {
        return tagList;
    }

    public void setTagList(List<Tags> tagList) {
        this.tagList = tagList;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public int getActivityID() {
        return activityID;
    }

    public void setActivityID(int activityID) {
        this.activityID = activityID;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getActivitySubTitle() {
        return activitySubTitle;
    }

    public void setActivitySubTitle(String activitySubTitle) {
        this.activitySubTitle = activitySubTitle;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public String getChartName() {
        return chartName;
    }

    public void setChartName(String chartName) {
        this.chartName = chartName;
    }

    public List<Product> getList() {
        return list;
    }

    public void setList(List<Product> list) {
        this.list = list;
    }

    public boolean isRecommend() {
        return recommend;
    }

    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }

    /**
     * One tag on a row: a numeric id plus a display name.
     */
    public static class Tags {
        private int tagID;
        private String tagName;

        public int getTagID() {
            return tagID;
        }

        public void setTagID(int tagID) {
            this.tagID = tagID;
        }

        public String getTagName() {
            return tagName;
        }

        public void setTagName(String tagName) {
            this.tagName = tagName;
        }
    }
}
