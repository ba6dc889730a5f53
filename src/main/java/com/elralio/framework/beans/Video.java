/*
 * Serializable holder for one video's data: string fields for text, ids, URLs and flags, and int
 * fields for counts and other numbers. Each getter returns its field and each setter stores the
 * given value with no checks, so unset strings read as null and unset ints read as 0. No field is
 * derived from another here; callers interpret the values.
 */
package com.elralio.framework.beans;

import java.io.Serializable;

public class Video implements Serializable {

    /**
     * Purchase state is kept as two separate strings rather than booleans, so callers compare
     * text; both are null until set.
     */
    private String isBuy;
    private String isBuyed;

    public int getTimeLeft() {
        return timeLeft;
    }

    public void setTimeLeft(int timeLeft) {
        this.timeLeft = timeLeft;
    }

    public String getIsBuyed() {
        return isBuyed;
    }

    public void setIsBuyed(String isBuyed) {
        this.isBuyed = isBuyed;
    }

    private String content;
    private String id;
    private String teacher;
    private String videoTypeId;
    private String model;
    /**
     * expiryDate is a plain int that this class gives no unit, while videoLength is kept as a
     * string.
     */
    private int expiryDate;
    private String videoLength;
    private String imgUrl;
    private String title;
    private String videoUrl;
    /**
     * playTimes, commentTimes, useCurNum and star are ints that stay 0 when never set.
     */
    private int playTimes;
    private int commentTimes;
    private int useCurNum;
    private int star;
    /**
     * isRecommend is another string flag, like isBuy, rather than a boolean.
     */
    private String isRecommend;

    public int getBuyTimes() {
        return buyTimes;
    }

    public void setBuyTimes(int buyTimes) {
        this.buyTimes = buyTimes;
    }

    /**
     * buyTimes and timeLeft are declared below the accessors that use them, which Java allows for
     * fields.
     */
    private int buyTimes;

    private int timeLeft;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(int expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }


    public int getUseCurNum() {
        return useCurNum;
    }

    public void setUseCurNum(int useCurNum) {
        this.useCurNum = useCurNum;
    }

    public String getVideoTypeId() {
        return videoTypeId;
    }

    public void setVideoTypeId(String videoTypeId) {
        this.videoTypeId = videoTypeId;
    }

    public int getPlayTimes() {
        return playTimes;
    }

    public void setPlayTimes(int playTimes) {
        this.playTimes = playTimes;
    }

    public int getCommentTimes() {
        return commentTimes;
    }

    public void setCommentTimes(int commentTimes) {
        this.commentTimes = commentTimes;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(String videoLength) {
        this.videoLength = videoLength;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getIsRecommend() {
        return isRecommend;
    }

    public void setIsRecommend(String isRecommend) {
        this.isRecommend = isRecommend;
    }

    public String getIsBuy() {
        return isBuy;
    }

    public void setIsBuy(String isBuy) {
        this.isBuy = isBuy;
    }
}
