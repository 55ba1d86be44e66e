package com.valravia.column;

/**
 * 共用列属性
 * 
 */
public interface BaseColumn
{

    /**
     * 物体id
     */
    String OBJECT_ID = "objectId";

    /**
     * 创建时间
     */
    String CREATED_AT = "createdAt";

    /**
     * 更新时间
     */
    String UPDATED_AT = "updatedAt";

}
