/*
 * Holds one page of assistant-conversation messages with paging numbers; a message may carry a
 * link. The classes are plain data with getters and setters and no logic.
 */
package cn.com.syrerel.choice.model;

import java.util.List;

/**
 * 悦选小助手 messages.
 */
public class AssistantMsgList {
    /**
     * Null until set; callers must check before iterating.
     */
    private List<AssistantMsg> data;
    private int pageNo;
    /**
     * Stored as sent. Nothing relates it to pageNo or data.size(), so a has-more check belongs to
     * the caller; for example, 20 loaded out of a total of 35 means more remain.
     */
    private int total;

    public List<AssistantMsg> getData() {
        return data;
    }

    public void setData(List<AssistantMsg> data) {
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

    public static class AssistantMsg {
        /**
         * 1 from the assistant, 2 from the user.
         */
        private int type;
        /**
         * 1 text, otherwise an image.
         */
        private int msgType;
        private String message;
        private String imageUrl;
        /**
         * Milliseconds.
         */
        private long time;
        /**
         * Null for a message that has no link.
         */
        private Link link;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getMsgType() {
            return msgType;
        }

        public void setMsgType(int msgType) {
            this.msgType = msgType;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public Link getLink() {
            return link;
        }

        public void setLink(Link link) {
            this.link = link;
        }
    }

    /**
     * Target of a message link.
     */
    public static class Link {
        private String linkTitle;
        private String url;
        /**
         * Defaults to 0 when unset; nothing checks whether url or contentId is filled.
         */
        private int contentId;

        public String getLinkTitle() {
            return linkTitle;
        }

        public void setLinkTitle(String linkTitle) {
            this.linkTitle = linkTitle;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getContentId() {
            return contentId;
        }

        public void setContentId(int contentId) {
            this.contentId = contentId;
        }
    }
}
