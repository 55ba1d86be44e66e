/*
 * A command sent from one user to another through Bmob, with both users given by user name. order
 * holds a TbOrderColumn constant as text. orderId and sender have setters only, while order and
 * receiver can be read back.
 */
package com.valravia.domain;

import cn.bmob.v3.BmobObject;

/**
 * @description 发给用户的指令
 */
public class TbOrder extends BmobObject {
    private String orderId;
    private String order;           // TbOrderColumn.ORDER_*
    private String sender;          // 发送者用户名
    private String receiver;        // 接收者用户名

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }
}
