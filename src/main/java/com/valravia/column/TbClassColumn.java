package com.valravia.column;

/**
 * 班级表
 * 
 */
public interface TbClassColumn {

    /**
     * 班级表
     */
    String TABLE_NAME = "TbClass";

    /**
     * 班级名
     */
    String CLASS_NAME = "className";

    /**
     * 入学年份
     */
    String ENTRY_YEAR = "entryYear";

    /**
     * 学院
     */
    String COLLEGE = "college";

    /**
     * 创建者
     */
    String CREATER = "creater";

    /**
     * 创建者ID
     */
    String U_ID = "uId";

    /**
     * 创建时间
     */
    String CREATE_TIME = "createTime";

    /**
     * ID
     */
    String ID = "classId";

    /**
     * 加入条件
     */
    String CRITERIA = "criteria";

    /**
     * 问题
     */
    String QUESTION = "question";

    /**
     * 答案
     */
    String ANSWER = "answer";

    /**
     * 允许任何人加入
     */
    String VALUE_CRITERIA_ANYBODY = "允许任何人加入";

    /**
     * 不允许加入
     */
    String VALUE_CONDITION_NOBODY = "不允许加入";

    /**
     * 仅允许正确回答问题
     */
    String VALUE_CRITERIA_QUESTION = "仅允许正确回答问题";

}
