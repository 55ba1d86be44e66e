/*
 * One position within a class, saved through Bmob: its holder (user name and real name), the post
 * name and description, a permission string, and start and end dates as text. Vacancy is marked
 * with "" rather than null, so emptiness checks need isEmpty as well as a null test. postId and
 * iClassId have setters only.
 */
package com.valravia.domain;

import cn.bmob.v3.BmobObject;

/**
 * @description 班级职位
 */
public class TbPost extends BmobObject {
    private String postId;
    private String userName;        // 任职者用户名，空缺时为 ""
    private String realName;        // 任职者真实姓名
    private String iClassId;
    private String postName;        // "" 表示未任职
    private String postContent;
    /**
     * The digits are joined into one string, so "14" contains the digits 1 and 4.
     */
    private String permission;      // 权限数字的拼接，如 "14"
    private String startTime;       // yyyy-MM-dd
    private String endTime;         // yyyy-MM-dd

    @Override
    public String toString() {
        return "TbPost{postId='" + postId + "', userName='" + userName + "', realName='"
                + realName + "', postName='" + postName + "', permission='" + permission + "'}";
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setiClassId(String iClassId) {
        this.iClassId = iClassId;
    }

    public String getPostName() {
        return postName;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }

    public String getPostContent() {
        return postContent;
    }

    public void setPostContent(String postContent) {
        this.postContent = postContent;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
