/*
 * One homework entry in Bmob: its text, subject name, due date, the class it belongs to, and its
 * uploader by real name and by user name. seatworkId, iClassId and uploaderId have setters only.
 */
package com.valravia.domain;

import cn.bmob.v3.BmobObject;

/**
 * @description 作业
 */
public class TbSeatwork extends BmobObject {
    private String seatworkId;
    private String content;
    /**
     * Zero-padded yyyy-MM-dd text, so plain string comparison sorts deadlines in date order.
     */
    private String time;            // 截止日期 yyyy-MM-dd
    private String subject;
    private String iClassId;
    private String uploader;        // 上传者真实姓名
    private String uploaderId;      // 上传者用户名

    public void setSeatworkId(String seatworkId) {
        this.seatworkId = seatworkId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setiClassId(String iClassId) {
        this.iClassId = iClassId;
    }

    public String getUploader() {
        return uploader;
    }

    public void setUploader(String uploader) {
        this.uploader = uploader;
    }

    public void setUploaderId(String uploaderId) {
        this.uploaderId = uploaderId;
    }
}
