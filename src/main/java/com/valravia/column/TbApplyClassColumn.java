package com.valravia.column;

/**
 * 申请班级表
 * 
 */
public interface TbApplyClassColumn {

    /**
     * 申请班级表
     */
    String TABLE_NAME = "tb_apply_class";

    /**
     * ID
     */
    String ID = "acId";

    /**
     * 目标班级ID
     */
    String I_CLASS_ID = "iClassId";

    /**
     * 申请人
     */
    String APPLICANT = "applicant";

    /**
     * 真实姓名
     */
    String REAL_NAME = "realName";

    /**
     * 内容
     */
    String CONTENT = "content";

    /**
     * 时间
     */
    String TIME = "time";

    /**
     * 物体ID
     */
    String OBJ_ID = "objId";

}
