/*
 * One note stored through Bmob. iClassId ties it to a class, and author and authorId tie it to its
 * writer by real name and by user name. type marks it public or private as text. noteId, authorId
 * and iClassId have setters only, so nothing reads them back through this class.
 */
package com.valravia.domain;

import cn.bmob.v3.BmobObject;

/**
 * @description 笔记
 */
public class TbNote extends BmobObject {
    private String noteId;
    private String author;          // 作者真实姓名
    private String authorId;        // 作者用户名
    private String iClassId;
    private String title;
    private String content;
    private String type;            // 公开/私人

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public void setiClassId(String iClassId) {
        this.iClassId = iClassId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
