/*
 * Gives the TbPost table's field keys for a class role and the user holding it, and the permission
 * values.
 */
package com.valravia.column;

/**
 * Permission values are the strings 0 through 4, not ints, so checks against the permission field
 * need string equality. 0 grants nothing, and 1 to 4 each grant one area: points, funds, homework
 * or notices.
 */
public interface TbPostColumn {

    /**
     * 岗位表
     */
    String TABLE_NAME = "TbPost";

    /**
     * ID
     */
    String ID = "postId";

    /**
     * 用户名
     */
    String USERNAME = "userName";

    /**
     * 真实姓名
     */
    String REAL_NAME = "realName";

    /**
     * 班级ID
     */
    String I_CLASS_ID = "iClassId";

    /**
     * 岗位标题
     */
    String POST_NAME = "postName";

    /**
     * 岗位内容
     */
    String POST_CONTENT = "postContent";

    /**
     * 岗位人数
     */
    String POST_COUNT = "postCount";

    /**
     * 职权
     */
    String PERMISSION = "permission";

    /**
     * 无任何权限
     */
    String VALUE_PERM_NO = "0";
    
    /**
     * 积点权
     */
    String VALUE_PERM_INTEGRAL = "1";

    /**
     * 财务权
     */
    String VALUE_PERM_ACCOUNT = "2";
    
    /**
     * 作业权
     */
    String VALUE_PERM_SEATWORK = "3";

    /**
     * 通知权
     */
    String VALUE_PERM_NOTIFY = "4";

    /**
     * 状态
     */
    String STATUS = "status";
}
