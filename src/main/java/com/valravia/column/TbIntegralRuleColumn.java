package com.valravia.column;

/**
 * 班级积点规则表
 * 
 */
public interface TbIntegralRuleColumn extends BaseColumn
{

    /**
     * 班级积点规则表
     */
    String TABLE_NAME = "TbIntegralRule";

    /**
     * ID
     */
    String ID = "ruleId";

    /**
     * 标题
     */
    String TITLE = "title";

    /**
     * 点值
     */
    String  POINT = "point";

    /**
     * 内容
     */
    String CONTENT = "content";

    /**
     * 规则类型
     */
    String  TYPE ="ruleType";

    /**
     * 上传人
     */
    String UPLOADER = "uploader";

    /**
     * 值类型：奖励
     */
    String  VALUE_TYPE_AWARD ="奖励";

    /**
     * 值类型：惩罚
     */
    String  VALUE_TYPE_PUNISH = "惩罚";

    /**
     * 所属班级
     */
    String I_CLASS_ID = "iClassId";

    /**
     * 上传者ID
     */
    String UPLOADER_ID = "uploaderId";

}
