/*
 * Holds one page of system messages, with its page number and the total count. Each message
 * carries display fields plus a link target, and linkType tells whether url or contentId is that
 * target.
 */
package cn.com.syrerel.choice.model;

import java.util.List;

/**
 * 系统消息.
 */
public class SystemMessageList {
    private List<SystemMessage> data;
    /**
     * A primitive int, so it reads 0 when never set.
     */
    private int pageNo;
    /**
     * Also 0 by default, which cannot be told apart from a real total of zero.
     */
    private int total;

    public List<SystemMessage> getData() {
        return data;
    }

    public void setData(List<SystemMessage> data) {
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

    public static class SystemMessage {
        private String title;
        private String messageContent;
        /**
         * Milliseconds in text.
         */
        private String time;
        private String imageUrl;
        /**
         * 1 url, 2 article, 3 activity.
         */
        private int linkType;
        private String url;
        /**
         * Article or activity id in text.
         */
        private String contentId;
        private String activityType;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getMessageContent() {
            return messageContent;
        }

        public void setMessageContent(String messageContent) {
            this.messageContent = messageContent;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public int getLinkType() {
            return linkType;
        }

        public void setLinkType(int linkType) {
            this.linkType = linkType;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getContentId() {
            return contentId;
        }

        public void setContentId(String contentId) {
            this.contentId = contentId;
        }

        public String getActivityType() {
            return activityType;
        }

        public void setActivityType(String activityType) {
            this.activityType = activityType;
        }
    }
}
