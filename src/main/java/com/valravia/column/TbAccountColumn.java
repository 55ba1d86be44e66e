/*
 * Names the backend TbAccount table and its field keys. The two stored type values mark an entry
 * as income or expense.
 */
package com.valravia.column;

/**
 * 班帐表
 * 
 */
public interface TbAccountColumn {

    /**
     * 班帐表
     */
    String TABLE_NAME = "TbAccount";

    /**
     * 班费
     */
    String MONEY = "money";

    /**
     * 类型
     */
    String TYPE = "type";

    /**
     * 标题
     */
    String TITLE = "title";

    /**
     * 内容
     */
    String CONTENT = "content";

    /**
     * 管理员
     */
    String MANAGER = "manager";

    /**
     * 所属班级
     */
    String I_CLASS_ID = "iClassId";

    /**
     * ID
     */
    String ID = "accountId";

    /**
     * 地点
     */
    String ADDRESS = "address";

    /**
     * 事件时间
     */
    String EVENT_TIME = "eventTime";

    /**
     * 上传人
     */
    String UPLOADER = "uploader";

    /**
     * 值：收入
     */
    String VALUE_TYPE_IN = "收入";

    /**
     * 值：支出
     */
    String VALUE_TYPE_OUT = "支出";

    /**
     * Key under which a Bmob sum over the money field comes back, formed as _sum plus the
     * capitalised field name.
     */
    String SUM_MONEY = "_sumMoney";

}
