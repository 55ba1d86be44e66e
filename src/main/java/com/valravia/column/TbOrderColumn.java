package com.valravia.column;

/**
 * 指令数据表
 * 
 */
public interface TbOrderColumn {

    /**
     * 指令数据表
     */
    String TABLE_NAME = "TbOrder";

    /**
     * ID
     */
    String ID="orderId";

    /**
     * 发送者
     */
    String SENDER ="sender";

    /**
     * 接收者
     */
    String RECEIVER ="receiver";

    /**
     * 指令
     */
    String ORDER ="order";

    /**
     * 用户操作指令：离开班级
     */
    String ORDER_EXPEL_CLASS ="order_expel_class";
}
