/*
 * Holds the collected-activity list as plain data with getters and setters and no logic. Each
 * entry describes one activity: names, type, status, image, address, time window and user count.
 */
package cn.com.syrerel.choice.model;

import java.util.List;

/**
 * 我的收藏: collected activities.
 */
public class CollectActivity {
    /**
     * Null until set; callers must check before iterating.
     */
    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    /**
     * One collected activity. Unlike Article, activityID here is a String, so ids from the two
     * classes must be converted before they are compared.
     */
    public static class DataEntity {
        private String activityID;
        private String activityName;
        /**
         * Kept apart from activityName; both can be set, and nothing here picks one over the
         * other.
         */
        private String activityTitle;
        private String activitySubTitle;
        /**
         * A number in text.
         */
        private String activityType;
        /**
         * Display name stored beside the numeric activityType text; nothing keeps the two
         * consistent.
         */
        private String activityTypeName;
        /**
         * Plain int with no value range fixed here. Article keeps its matching value under the
         * name state, so code handling both classes must read each under its own name.
         */
        private int activityStatus;
        private String imageUrl;
        private String desc;
        private String url;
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

        public String getActivityID() {
            return activityID;
        }

        public void setActivityID(String activityID) {
            this.activityID = activityID;
        }

        public String getActivityName() {
            return activityName;
        }

        public void setActivityName(String activityName) {
            this.activityName = activityName;
        }

        public String getActivityTitle() {
            return activityTitle;
        }

        public void setActivityTitle(String activityTitle) {
            this.activityTitle = activityTitle;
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

        public String getActivityTypeName() {
            return activityTypeName;
        }

        public void setActivityTypeName(String activityTypeName) {
            this.activityTypeName = activityTypeName;
        }

        public int getActivityStatus() {
            return activityStatus;
        }

        public void setActivityStatus(int activityStatus) {
            this.activityStatus = activityStatus;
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

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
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
    }
}
