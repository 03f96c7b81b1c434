/*
 * Stand-in for com.imofan.android.basic.notification.MFMessage of the Mofang push SDK (not
 * available): one push message as JPushService parses it.
 */
package com.imofan.android.basic.notification;

public class MFMessage {
    private String appId;
    private String appVersion;
    private String msgContent;
    private String language;
    private String osVersion;
    private int msgId;
    private long timeStamp;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
