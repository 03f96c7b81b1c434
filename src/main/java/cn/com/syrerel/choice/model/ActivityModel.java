/*
 * Holds one activity record as plain mutable state. The no-argument constructor plus the setters
 * fill fields one at a time, while the seventeen-argument constructor fills every field except the
 * picture list in one call. Setters only store and getters only return; nothing is validated,
 * converted or copied, so a caller shares the very list and strings it passes in. Status, type,
 * the sign-up flag and both counts are bare ints, and both times stay unparsed strings.
 */
package cn.com.syrerel.choice.model;

import java.util.ArrayList;

public class ActivityModel {

    /**
     * Stays null until setPicUrlList is called, because neither constructor sets it, so readers
     * must handle null.
     */
    private ArrayList<String> picUrlList;

    public ArrayList<String> getPicUrlList() {
        return picUrlList;
    }

    /**
     * Keeps the caller's list reference, so later additions or removals on that ArrayList by the
     * caller show up here too.
     */
    public void setPicUrlList(ArrayList<String> picUrlList) {
        this.picUrlList = picUrlList;
    }

    /**
     * Leaves every field at its Java default: null for the strings and the list, 0 for the ints.
     */
    public ActivityModel() {

    }

    /**
     * Arguments are positional and share types: eleven Strings and six ints. Swapping two
     * neighbouring String or int arguments still compiles but stores each value in the wrong
     * field. picUrlList is not a parameter and stays null.
     */
    public ActivityModel(String activityDesc, int activityID, String activityImageUrl, String activityTitle, int activityStatus, int activityType, String activityTypeName, String buttonText, String endTime, String homePageTitle1, String homePageTitle2, String html, int isSignUp, int maxRemainCount, int remainCount, String startTime, String templateName) {
        this.activityDesc = activityDesc;
        this.activityID = activityID;
        this.activityImageUrl = activityImageUrl;
        this.activityTitle = activityTitle;
        this.activityStatus = activityStatus;
        this.activityType = activityType;
        this.activityTypeName = activityTypeName;
        this.buttonText = buttonText;
        this.endTime = endTime;
        this.homePageTitle1 = homePageTitle1;
        this.homePageTitle2 = homePageTitle2;
        this.html = html;
        this.isSignUp = isSignUp;
        this.maxRemainCount = maxRemainCount;
        this.remainCount = remainCount;
        this.startTime = startTime;
        this.templateName = templateName;
    }

    /**
     * None of these fields has an initializer, so declaring them after the constructors changes
     * nothing about their starting values.
     */
    private String activityDesc;
    private int activityID;
    private String activityImageUrl;
    private String activityTitle;
    private int activityStatus;
    private int activityType;
    private String activityTypeName;
    private String buttonText;
    private String endTime;
    private String homePageTitle1;
    private String homePageTitle2;
    private String html;
    /**
     * An int rather than a boolean, so any value is accepted; nothing here limits it to 0 or 1.
     */
    private int isSignUp;
    /**
     * remainCount and maxRemainCount are set independently; nothing keeps remainCount between 0
     * and maxRemainCount. For example, 12 with a maximum of 10 is stored as given.
     */
    private int maxRemainCount;
    private int remainCount;
    /**
     * startTime and endTime are plain strings; no format is checked, and nothing checks that
     * endTime comes after startTime.
     */
    private String startTime;
    private String templateName;

    public String getActivityDesc() {
        return activityDesc;
    }

    public void setActivityDesc(String activityDesc) {
        this.activityDesc = activityDesc;
    }

    public int getActivityID() {
        return activityID;
    }

    public void setActivityID(int activityID) {
        this.activityID = activityID;
    }

    public String getActivityImageUrl() {
        return activityImageUrl;
    }

    public void setActivityImageUrl(String activityImageUrl) {
        this.activityImageUrl = activityImageUrl;
    }

    public String getActivityTitle() {
        return activityTitle;
    }

    public void setActivityTitle(String activityTitle) {
        this.activityTitle = activityTitle;
    }

    public int getActivityStatus() {
        return activityStatus;
    }

    public void setActivityStatus(int activityStatus) {
        this.activityStatus = activityStatus;
    }

    public int getActivityType() {
        return activityType;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public String getActivityTypeName() {
        return activityTypeName;
    }

    public void setActivityTypeName(String activityTypeName) {
        this.activityTypeName = activityTypeName;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getHomePageTitle1() {
        return homePageTitle1;
    }

    public void setHomePageTitle1(String homePageTitle1) {
        this.homePageTitle1 = homePageTitle1;
    }

    public String getHomePageTitle2() {
        return homePageTitle2;
    }

    public void setHomePageTitle2(String homePageTitle2) {
        this.homePageTitle2 = homePageTitle2;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public int getIsSignUp() {
        return isSignUp;
    }

    public void setIsSignUp(int isSignUp) {
        this.isSignUp = isSignUp;
    }

    public int getMaxRemainCount() {
        return maxRemainCount;
    }

    public void setMaxRemainCount(int maxRemainCount) {
        this.maxRemainCount = maxRemainCount;
    }

    public int getRemainCount() {
        return remainCount;
    }

    public void setRemainCount(int remainCount) {
        this.remainCount = remainCount;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }
}
