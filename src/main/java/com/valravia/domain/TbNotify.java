/*
 * One notification in Bmob: a type string, text content, a sender and a receiver each by name and
 * by id, the class it concerns, and eventId pointing at a related record. receiver and iClassId
 * have setters only. Every other field can be both read and set.
 */
package com.valravia.domain;

import cn.bmob.v3.BmobObject;

/**
 * @description 通知
 */
public class TbNotify extends BmobObject {
    private String notifyId;
    private String type;            // TbNotifyColumn.TYPE_*
    private String content;
    private String receiver;        // 接收者真实姓名
    /**
     * One field serves both audiences, so its values mix class ids and user names. type has to be
     * read to know which kind a given value is.
     */
    private String receiverId;      // 班级id（全班）或用户名（个人）
    private String iClassId;
    private String sender;          // 发送者真实姓名
    private String senderId;        // 发送者用户名
    /**
     * Links the notice to another record through that record's id string.
     */
    private String eventId;         // 相关对象的id

    public String getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(String notifyId) {
        this.notifyId = notifyId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public void setiClassId(String iClassId) {
        this.iClassId = iClassId;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }
}
