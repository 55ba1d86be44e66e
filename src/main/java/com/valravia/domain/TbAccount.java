/*
 * Holds one class-fund ledger entry as a Bmob object. Every value except money is a String, so the
 * dates and the income/expense kind are kept as text and nothing here checks them. accountId and
 * iClassId have setters but no getters in this class.
 */
package com.valravia.domain;

import cn.bmob.v3.BmobObject;

/**
 * @description 班费账单
 */
public class TbAccount extends BmobObject {
    private String accountId;       // 账单id
    private String type;            // 收入/支出
    private String title;
    private String content;
    private String manager;         // 经手人
    /**
     * Id of the class this entry belongs to. It can be set here but not read back.
     */
    private String iClassId;
    private String address;
    /**
     * Zero-padded yyyy-MM-dd text sorts in date order under plain string comparison.
     */
    private String eventTime;       // yyyy-MM-dd
    private String uploader;        // 上传者真实姓名
    /**
     * Boxed Float, so an entry can have no amount at all (null). Callers that unbox it must handle
     * that case.
     */
    private Float money;

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getManager() {
        return manager;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public void setiClassId(String iClassId) {
        this.iClassId = iClassId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEventTime() {
        return eventTime;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public String getUploader() {
        return uploader;
    }

    public void setUploader(String uploader) {
        this.uploader = uploader;
    }

    public Float getMoney() {
        return money;
    }

    public void setMoney(Float money) {
        this.money = money;
    }
}
