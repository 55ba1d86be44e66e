/*
 * Adds profile fields to Bmob's user: real name, class membership, avatar, sex, birthday, student
 * number, home province and a remark. Every added field is a String except icon, which is a
 * BmobFile. Each field has a getter and a setter, and no method reads or checks their values.
 */
package com.valravia.domain;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;

/**
 * @description 用户（用户名、密码、邮箱、电话等由 BmobUser 保存）
 */
public class TbUser extends BmobUser {
    private String realName;
    private String iClassId;        // "" 或 null 表示未加入班级
    /**
     * photoName and icon both describe the avatar. This class does not keep them in step, so
     * callers who change one must change the other.
     */
    private String photoName;       // 头像文件名
    private BmobFile icon;          // 头像
    private String sex;             // 男/女/保密
    private String birthday;        // yyyy-MM-dd
    /**
     * The accessors are named getStuNo and setStuNo, though the field is studentNo.
     */
    private String studentNo;
    private String address;         // 省份名
    private String remark;

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getiClassId() {
        return iClassId;
    }

    public void setiClassId(String iClassId) {
        this.iClassId = iClassId;
    }

    public String getPhotoName() {
        return photoName;
    }

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
    }

    public BmobFile getIcon() {
        return icon;
    }

    public void setIcon(BmobFile icon) {
        this.icon = icon;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getStuNo() {
        return studentNo;
    }

    public void setStuNo(String studentNo) {
        this.studentNo = studentNo;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
