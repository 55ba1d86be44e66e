package com.valravia.column;

/**
 * 联系人分类表
 * 
 */
public interface TbContactTypeColumn {

    /**
     * 联系人分类表
     */
    String TABLE_NAME = "tb_contact_type";

    /**
     * ID
     */
    String ID = "typeId";

    /**
     * 用户
     */
    String USERNAME = "typeUser";

    /**
     * 分类名
     */
    String TYPE_NAME = "typeName";

    /**
     * 我的同学
     */
    String VALUE_CLASSMATE = "我的同学";

    /**
     * ID、用户、分类名
     */
    String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(\n"
            + ID + " VARCHAR(64) PRIMARY KEY ,  \n"
            + USERNAME + " VARCHAR(64),"
            + TYPE_NAME +" VARCHAR(64))";

}
