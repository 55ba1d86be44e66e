package com.valravia.column;

/**
 * 好友申请
 * 
 */
public interface TbApplyFriendColumn {

    /**
     * 好友申请表
     */
    String TABLE_NAME = "tb_apply_friend";

    /**
     * ID
     */
    String ID = "friendId";

    /**
     * 申请者
     */
    String APPLICANT = "applicant";

    /**
     * 接收者
     */
    String RECEIVER = "receiver";

    /**
     * 内容
     */
    String CONTENT = "content";

    /**
     * 状态
     */
    String STATUS = "status";

    /**
     * 未接收
     */
    String VALUE_STATUS_UNRECEIVE = "unReceive";

    /**
     * 已被接受
     */
    String VALUE_STATUS_RECEIVED = "received";

    /**
     * 同意
     */
    String VALUE_STATUS_AGREE = "agree";

    /**
     * 拒绝
     */
    String VALUE_STATUS_REFUSE = "refuse";

    /**
     * 屏蔽
     */
    String VALUE_STATUS_SHIELD = "shield";

    /**
     * 时间
     */
    String TIME = "time";


    /**
     * ID、申请者、接收者、内容、状态、时间
     */
    String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(\n"
            + ID + " INTEGER PRIMARY KEY,  \n"
            + APPLICANT + " VARCHAR(64),\n"
            + RECEIVER + " VARCHAR(64),\n"
            + CONTENT +" VARCHAR(64),\n"
            + STATUS+ " VARCHAR(64),\n"
            + TIME +" VARCHAR(64))"
            ;


}
