package com.valravia.column;

/**
 * 个人笔记表
 * 
 */
public interface TbNoteColumn
{

    /**
     * 个人笔记表
     */
    String TABLE_NAME = "TbNote";

    /**
     * ID
     */
    String ID = "noteId";    

    /**
     * 作者
     */
    String AUTHOR = "author";

    /**
     * 作者Id
     */
    String AUTHOR_ID = "authorId";

    /**
     * 目标班级ID
     */
    String I_CLASS_ID = "iClassId";

    /**
     * 标题
     */
    String TITLE = "title";

    /**
     * 内容
     */
    String CONTENT = "content";

    /**
     * 类型
     */
    String TYPE = "type";

    /**
     * 公开
     */
    String VALUE_TYPE_PUBLIC = "公开";

    /**
     * 私人
     */
    String VALUE_TYPE_PRIVATE = "私人";

    /**
     * 状态
     */
    String STATUS = "status";

    /**
     * 已同步
     */
    String VALUE_STATUS_SYNC = "sync";

    /**
     * 未同步
     */
    String VALUE_STATUS_NOT_SYNC = "not_sync";

    /**
     * 创建状态，未同步
     */
    String VALUE_STATUS_CREATE_NOT_SYNC = "create_not_sync";

    /**
     * 仅仅时间未同步
     */
    String VALUE_STATUS_TIME_SYNC = "time_sync";

    /**
     * 删除，未同步
     */
    String VALUE_STATUS_DELETE_NOT_SYNC = "delete_not_sync";

}
