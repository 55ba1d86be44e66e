package com.valravia.column;

/**
 * 主题科目
 * 
 */
public interface TbSubjectColumn {

    /**
     * 主题科目表
     */
    String TABLE_NAME = "tbSubject";

    /**
     * ID
     */
    String ID = "subjectId";

    /**
     * 班级ID
     */
    String I_CLASS_ID = "iClassId";

    /**
     * 主题科目
     */
    String SUBJECT = "subject";


}
