/*
 * One feedback message for Bmob: an id, its text and the sender's user name. All three have
 * setters but no getters in this class.
 */
package com.valravia.domain;

import cn.bmob.v3.BmobObject;

/**
 * @description 用户反馈
 */
public class TbFeedback extends BmobObject {
    private String feedbackId;
    private String content;
    private String sender;          // 反馈者用户名

    public void setFeedbackId(String feedbackId) {
        this.feedbackId = feedbackId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }
}
