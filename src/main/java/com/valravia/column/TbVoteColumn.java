/*
 * Names the vote fields and the fixed Chinese values stored for anonymity and status, inheriting
 * the shared objectId and timestamp keys.
 */
package com.valravia.column;

/**
 * 投票表
 * 
 */
public interface TbVoteColumn extends BaseColumn {

    /**
     * ID
     */
    String ID = "voteId";

    /**
     * 标题
     */
    String TITLE = "title";

    /**
     * 创建者
     */
    String CREATER = "creater";

    /**
     * 是否允许匿名投票
     */
    String ANONYMITY = "anonymity";

    /**
     * 允许匿名
     */
    String VALUE_ANONYMITY = "匿名制";
    /**
     * Anonymity value meaning real-name voting, the counterpart of VALUE_ANONYMITY.
     */
    String VALUE_NOT_ANONYMITY = "实名制";

    /**
     * 状态
     */
    String STATUS  = "status";

    /**
     * 状态：投票进行中
     */
    String VALUE_CONTINUE = "进行中";

    /**
     * 状态：投票结束
     */
    String VALUE_FINISH = "已结束";


    /**
     * 最大投票人数
     */
    String MAX_COUNT = "maxCount";

    /**
     * 班级ID
     */
    String I_CLASS_ID = "iClassId";

    /**
     * 结束时间
     */
    String END_TIME = "endTime";


}
