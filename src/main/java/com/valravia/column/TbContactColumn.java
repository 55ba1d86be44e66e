package com.valravia.column;

/**
 * 联系人
 * 
 */
public interface TbContactColumn {

    /**
     * 联系人表
     */
    String TABLE_NAME = "tb_contact";

    /**
     * ID
     */
    String ID = "contactId";

    /**
     * 分类ID
     */
    String I_TYPE_ID = "iTypeId";

    /**
     * 用户名
     */
    String USERNAME = "userName";

    /**
     * 状态
     */
    String STATUS = "status";

    /**
     * 在线
     */
    String STATUS_ONLINE = "online";

    /**
     * 离线
     */
    String STATUS_OFFLINE = "offline";


    /**
     * ID、分类ID、用户名、状态
     */
    String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(\n"
            + ID + " VARCHAR(64) PRIMARY KEY ,  \n"
            + I_TYPE_ID + " VARCHAR(64),\n"
            + USERNAME +" VARCHAR(64),\n"
            + STATUS + " VARCHAR(64) )\n";

}
