package com.valravia.column;

/**
 * 省份表
 * 
 */
public interface TbProvinceColumn {

    /**
     * 省份表
     */
    String TABLE_NAME = "tb_province";

    /**
     * 省份ID
     */
    String ID = "pId";

    /**
     * 省份名字
     */
    String P_NAME = "pName";

    /**
     * 省份编码
     */
    String P_CODE = "pCode";

}
