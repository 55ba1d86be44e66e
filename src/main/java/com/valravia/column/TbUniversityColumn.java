package com.valravia.column;

/**
 * 大学表
 * 
 */
public interface TbUniversityColumn {

    /**
     * 大学表
     */
    String TABLE_NAME = "tb_university";

    /**
     * ID
     */
    String ID = "universityId";

    /**
     * 学校名
     */
    String UNIVERSITY = "university";

    /**
     * 省份代码
     */
    String P_CODE = "pCode";



}
