package com.valravia.column;

/**
 * 未读表
 * 
 */
public interface TbUnreadColumn {

    /**
     * 未读消息表
     */
    String TABLE_NAME = "tb_unread";

    /**
     * 唯一标识
     */
    String ID = "id";

    /**
     * 通知列举：未读实体表--聊天记录
     */
    String CHAT_RECORD = "chat_record";

    /**
     * 通知列举：未读实体表--新朋友
     */
    String CHAT_NEW_FRIEND = "chat_new_friend";

    /**
     * 通知列举：未读实体表--好友申请
     */
    String CHAT_APPLY_FRIEND = "chat_apply_friend";

    /**
     * 通知列举：未读实体表--个人申请班级应答
     */
    String MYSELF_APPLY_CLASS = "myself_apply_class";

    /**
     * 通知列举：主屏幕：作业推送
     */
    String MAIN_SEATWORK = "main_seatwork";

    /**
     * 通知列举：主屏幕：投票推送
     */
    String MAIN_VOTE = "main_vote";

    /**
     * 通知列举：主屏幕：帐务推送
     */
    String MAIN_ACCOUNT = "main_account";

    /**
     * 通知列举：主屏幕：积点申请推送
     */
    String MAIN_INTEGRAL_APPLY = "main_integral_apply";

    /**
     * 事件ID
     */
    String EVENT_ID = "eventId";

    /**
     * 未读通知正体
     */
    String NOTIFY_EVENT = "notifyEvent";

    /**
     * 发送者
     */
    String SENDER = "sender";

    /**
     * 接收者
     */
    String RECEIVER = "receiver";

    /**
     * 事件时间
     */
    String TIME = "time";
}
