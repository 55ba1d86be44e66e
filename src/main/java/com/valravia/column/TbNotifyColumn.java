package com.valravia.column;

/**
 * 事务提醒表
 * 
 */
public interface TbNotifyColumn extends BaseColumn {

    /**
     * 事务提醒表
     */
    String TABLE_NAME = "TbNotify";

    /**
     * ID
     */
    String NOTIFY_ID = "notifyId";

    /**
     * 提醒类型
     */
    String TYPE = "type";

    /**
     * 班费
     */
    String TYPE_ACCOUNT = "班费";

    /**
     * 作业
     */
    String TYPE_SEATWORK = "作业";

    /**
     * 投票
     */
    String TYPE_VOTE = "投票";

    /**
     * 积点
     */
    String TYPE_INTEGRAL = "申请积分";       

    /**
     * 未处理积点
     */
    String TYPE_INTEGRAL_UNDEAL = "积分申请";

    /**
     * 管理员通知
     */
    String TYPE_CLASS = "管理员通知";

    /**
     * 系统通知
     */
    String TYPE_SYSTEM = "系统通知";
    
    /**
     * 管理权限改变
     */
    String TYPE_POST = "职位改变";


    /**
     * 内容
     */
    String CONTENT = "content";

    /**
     * 接受者
     */
    String RECEIVER = "receiver";

    /**
     * 接受者ID
     */
    String RECEIVER_ID = "receiverId";   

    /**
     * 班级ID
     */
    String I_CLASS_ID = "iClassId";

    /**
     * 发起者
     */
    String SENDER = "sender";

    /**
     * 发起者ID
     */
    String SENDER_ID = "senderId";

}
