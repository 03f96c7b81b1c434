/*
 * Plain data holder for the user's session and profile, with a getter and setter per private field
 * and no logic. Each field keeps its Java default (null, 0 or false) until its setter runs.
 * Renaming a field changes the key it is stored under.
 */
package cn.com.syrerel.choice.model;

import java.util.List;

/**
 * 登录账号。AccountUtils stores it as JSON under the same keys as the field names.
 */
public class Account {
    /**
     * Null until a login sets it.
     */
    private String sessionId;
    private String userId;
    private String username;
    private String nickname;
    /**
     * Login type, one of the AccountUtils constants (1 passport ... 5 SMS login).
     */
    private int type;
    /**
     * Milliseconds; -1 after logout.
     */
    private long loginTime;
    private String phoneNum;
    private String headUrl;
    private int percent;
    /**
     * 1 male, 2 female.
     */
    private int sex;
    private String birthday;
    /**
     * birthday and age are separate fields; setting one never updates the other, so they can
     * disagree unless a caller sets both.
     */
    private int age;
    private String city;
    private String useProject;
    private String likeProject;
    private String signature;
    /**
     * Plain int with no logic attached here.
     */
    private int noUse;
    private int score;
    private String icon1;
    private String icon2;
    /**
     * The list reference is stored and returned as is, so a caller that changes the returned list
     * changes this account's list; it is null until set.
     */
    private List<String> userTypeImage;
    private String description;
    /**
     * Kept apart from headUrl; nothing here keeps the two in step.
     */
    private String photoUrl;
    /**
     * Whether an SMS-login user has set a password.
     */
    private boolean hasSetPassword;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getType() {
        return type;
    }

    /**
     * No check is made against the login-type constants; any int is stored.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * A logged-out account reads -1, while an account whose time was never set reads 0, so the two
     * cases differ.
     */
    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getSex() {
        return sex;
    }

    /**
     * Values other than 1 and 2 are not rejected; an unset account reads 0.
     */
    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getUseProject() {
        return useProject;
    }

    public void setUseProject(String useProject) {
        this.useProject = useProject;
    }

    public String getLikeProject() {
        return likeProject;
    }

    public void setLikeProject(String likeProject) {
        this.likeProject = likeProject;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getNoUse() {
        return noUse;
    }

    public void setNoUse(int noUse) {
        this.noUse = noUse;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getIcon1() {
        return icon1;
    }

    public void setIcon1(String icon1) {
        this.icon1 = icon1;
    }

    public String getIcon2() {
        return icon2;
    }

    public void setIcon2(String icon2) {
        this.icon2 = icon2;
    }

    public List<String> getUserTypeImage() {
        return userTypeImage;
    }

    public void setUserTypeImage(List<String> userTypeImage) {
        this.userTypeImage = userTypeImage;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    /**
     * The boolean getter uses a get prefix, not is, so callers must use this name.
     */
    public boolean getHasSetPassword() {
        return hasSetPassword;
    }

    public void setHasSetPassword(boolean hasSetPassword) {
        this.hasSetPassword = hasSetPassword;
    }
}
