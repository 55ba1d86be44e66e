/*
 * One class vote in Bmob: its title, creator by real name and by user name, class, how many votes
 * each person may cast, end time, and naming and status flags kept as text. createrId and iClassId
 * have setters only.
 */
package com.valravia.domain;

import cn.bmob.v3.BmobObject;

/**
 * @description 投票
 */
public class TbVote extends BmobObject {
    private String voteId;
    private String title;
    private String creater;         // 创建者真实姓名
    private String createrId;       // 创建者用户名
    private String iClassId;
    /**
     * Boxed, so it may be null. VoteTypeActivity offers counts from 1 to 10.
     */
    private Integer maxCount;       // 每人可投票数
    /**
     * Includes minutes, unlike the date-only fields of the other types. Zero-padding keeps string
     * order the same as time order.
     */
    private String endTime;         // yyyy-MM-dd HH:mm
    private String anonymity;       // 匿名制/实名制
    /**
     * Compared as exact text, so these two values must match character for character.
     */
    private String status;          // 进行中/已结束

    public String getVoteId() {
        return voteId;
    }

    public void setVoteId(String voteId) {
        this.voteId = voteId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreater() {
        return creater;
    }

    public void setCreater(String creater) {
        this.creater = creater;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public void setiClassId(String iClassId) {
        this.iClassId = iClassId;
    }

    public Integer getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(Integer maxCount) {
        this.maxCount = maxCount;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getAnonymity() {
        return anonymity;
    }

    public void setAnonymity(String anonymity) {
        this.anonymity = anonymity;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
