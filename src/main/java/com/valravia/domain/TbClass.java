/*
 * Describes one class group stored through Bmob: its name and entry year, its creator, where it is
 * (province, university name and a local university id), and criteria, question and answer
 * strings. Every field except tmpCount is a String. uId is the only field with a setter and no
 * getter.
 */
package com.valravia.domain;

import cn.bmob.v3.BmobObject;

/**
 * @description 班级
 */
public class TbClass extends BmobObject {
    private String classId;
    private String className;
    private String entryYear;       // 入学年份
    /**
     * creater and createrId record the same creator twice: by real name and by user name.
     */
    private String creater;         // 创建者真实姓名
    private String createrId;       // 创建者用户名
    /**
     * Has a setter but no getter here.
     */
    private String uId;             // 大学id（本地 tb_university）
    private String province;
    private String university;
    private String criteria;        // 加入条件
    private String question;
    private String answer;
    /**
     * Boxed, so it is null until set. Unboxing an unset count throws.
     */
    private Integer tmpCount;       // 班级人数，只在本地使用

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getEntryYear() {
        return entryYear;
    }

    public void setEntryYear(String entryYear) {
        this.entryYear = entryYear;
    }

    public String getCreater() {
        return creater;
    }

    public void setCreater(String creater) {
        this.creater = creater;
    }

    public String getCreaterId() {
        return createrId;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getUniversity() {
        return university;
    }

    public void setUniversity(String university) {
        this.university = university;
    }

    public String getCriteria() {
        return criteria;
    }

    public void setCriteria(String criteria) {
        this.criteria = criteria;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public Integer getTmpCount() {
        return tmpCount;
    }

    public void setTmpCount(Integer tmpCount) {
        this.tmpCount = tmpCount;
    }
}
