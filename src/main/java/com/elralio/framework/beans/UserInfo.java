package com.elralio.framework.beans;

/**
 * Profile of the logged-in user that Session saves and restores as JSON through Gson; with Gson's
 * defaults, each private field maps to the JSON key of the same name.
 */
public class UserInfo {
    private String id;
    private String name;
    private String photoUrl;
    private int curNum;
    private String sex;// "0"女 "1"男
    private String birthday;// 毫秒
    private String city;
    private String workYears;

    public String getId() {
        return id;
    }

    /**
     * Returns the same value as getId; Session.getUserId reads the id through this method.
     */
    public String getUserId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public int getCurNum() {
        return curNum;
    }

    public String getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCity() {
        return city;
    }

    public String getWorkYears() {
        return workYears;
    }
}
