package com.valravia.column;

/**
 * 城市表
 * 
 */
public interface TbCityColumn {

    /**
     * 城市表
     */
    String TABLE_NAME = "tb_city";

    /**
     * 城市ID
     */
    String ID = "cId";

    /**
     * 城市名
     */
    String CITY = "city";

    /**
     * 城市编码
     */
    String C_CODE = "cCode";

    /**
     * 省份编码
     */
    String P_CODE = "pCode";

}
