/*
 * Gives the backend names for chat messages, inheriting the objectId, createdAt and updatedAt keys
 * from BaseColumn.
 */
package com.valravia.column;

/**
 * 手机端纪录
 * 
 */
public interface TbChatRecordColumn  extends BaseColumn {

    /**
     * Backend table that chat record queries target.
     */
    String TABLE_NAME = "TbChatRecord";

    /**
     * ID
     */
    String RECORD_ID = "recordId";

    /**
     * 班级ID
     */
    String ICLASS_ID = "iClassId";

    /**
     * 发送者ID
     */
    String SENDER_ID = "senderId";

    /**
     * 发送者真实姓名
     */
    String SENDER_RNAME = "senderRName";

    /**
     * 头像
     */
    String ICON = "icon";

    /**
     * 消息内容
     */
    String MSG = "msg";

}
