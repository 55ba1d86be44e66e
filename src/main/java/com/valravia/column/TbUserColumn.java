package com.valravia.column;

/**
 * 用户表
 * 
 */
public interface TbUserColumn extends BaseColumn {

    /**
     * 用户表
     */
    String TABLE_NAME = "_User";

    /**
     * 用户名
     */
    String USERNAME = "username";

    /**
     * 邮箱
     */
    String EMAIL = "email";

    /**
     * 邮箱是否被验证
     */
    String EMAIL_VERIFIED = "emailVerified";

    /**
     * 电话号码
     */
    String PHONE = "mobilePhoneNumber";

    /**
     * 头像
     */
    String ICON = "icon";

    /**
     * 照片名字
     */
    String PHOTO_NAME = "photoName";

    /**
     * 班级ID
     */
    String I_CLASS_ID = "iClassId";

    /**
     * 真实姓名
     */
    String REAL_NAME = "realName";

    /**
     * 性别
     */
    String SEX = "sex";

    /**
     * 学号
     */
    String STUDENT_NO  = "studentNo";

    /**
     * 出生日期
     */
    String BIRTHDAY = "birthday";

    /**
     * 地址
     */
    String ADDRESS = "address";

    /**
     * 备注
     */
    String REMARK = "remark";


}
