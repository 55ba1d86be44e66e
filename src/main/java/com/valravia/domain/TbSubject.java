/*
 * A homework subject name that belongs to one class through iClassId and is stored with Bmob. Only
 * subject can be read back; subjectId and iClassId can only be set.
 */
package com.valravia.domain;

import cn.bmob.v3.BmobObject;

/**
 * @description 作业科目
 */
public class TbSubject extends BmobObject {
    private String subjectId;
    private String subject;
    private String iClassId;

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setiClassId(String iClassId) {
        this.iClassId = iClassId;
    }
}
