package com.valravia.column;

/**
 * 作业表
 * 
 */
public interface TbSeatworkColumn {

    /**
     * 表名
     */
    String TABLE_NAME = "tb_seatwork";

    /**
     * ID
     */
    String ID = "seatworkId";

    /**
     * 上传人
     */
    String UPLOADER = "uploader";

    /**
     * 班级ID
     */
    String I_CLASS_ID = "iClassId";


    /**
     * 内容
     */
    String CONTENT = "content";

    /**
     * 主题科目
     */
    String SUBJECT = "subject";

    /**
     * 时间
     */
    String TIME = "time";


}
