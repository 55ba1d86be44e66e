/*
 * Runs class-based user lookups against the Bmob backend through prepared BQL queries, with
 * results arriving later through listener callbacks. queryStudentsByClassId fetches users whose
 * class id matches. It returns the raw result and a quoted, comma-joined list of their usernames.
 * queryUsersByClassId builds on it: it runs a second query for users whose username is in the
 * first result set, then passes both results on. The tag labels every log line, and the context is
 * handed to each query.
 */
package com.valravia.column;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobQueryResult;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SQLQueryListener;

import com.valravia.domain.TbUser;

import java.util.ArrayList;
import java.util.List;

/**
 * 子查询
 * 
 */
public class SQL {

    /**
     * 标记
     */
    private final String tag;

    /**
     * 上下文
     */
    private final Context context;

    public SQL(String tag, Context context) {
        this.tag = tag;
        this.context = context;
    }

    /**
     * 查同班同学
     * 
     * @param classId 班级Id
     */
    public void queryStudentsByClassId(String classId, final QueryStudentListener listener) {
        // The callbacks answer the listener of their own call, so overlapping calls on one
        // instance each get their own result.
        mListener = listener;
        // A null or empty class id is only logged: no query runs and neither listener callback
        // fires, so the caller gets no answer at all.
        if (TextUtils.isEmpty(classId)) {
            Log.i(tag, "-------->>>>" + tag + "----TextUtils.isEmpty(classId)");
        } else {
            BmobQuery<TbUser> studentQuery = new BmobQuery<>();
            // The class id is bound through the ? placeholder by setPreparedParams rather than
            // joined into the BQL text.
            String bql =  "SELECT * FROM " + TbUserColumn.TABLE_NAME + " "
                    + "WHERE " + TbUserColumn.I_CLASS_ID + " = ?";
            studentQuery.setSQL(bql);
            studentQuery.setPreparedParams(new Object[] { classId });
            // The query is asynchronous, so this method returns at once and done runs after the
            // backend replies.
            studentQuery.doSQLQuery(context, new SQLQueryListener<TbUser>() {
                @Override
                public void done(BmobQueryResult<TbUser> tbUserBmobQueryResult, BmobException e) {
                    // On error the listener is told first and the code and message are logged
                    // afterwards; the success path is skipped.
                    if (e != null) {
                        listener.pushFailure(e);
                        Log.i(tag, "------>>>code:" + e.getErrorCode() + "--msg:" +e.getMessage());
                    } else {
                        List<String> usernames = new ArrayList<>();
                        for (TbUser user : tbUserBmobQueryResult.getResults()) {
                            usernames.add(user.getUsername());
                        }
                        // Each username is wrapped in single quotes and followed by a comma: users
                        // a and b give 'a','b', once the trailing comma is removed.
                        StringBuilder inSQL = new StringBuilder();
                        for (String uName : usernames) {
                            inSQL.append("'").append(uName).append("'").append(",");
                        }
                        // 去掉末尾逗号（无结果时没有逗号）
                        if (inSQL.length() > 0) {
                            inSQL.deleteCharAt(inSQL.lastIndexOf(","));
                        }
                        // The caller gets both the joined username string and the full result, so
                        // it can use either.
                        listener.pushSuccess(inSQL.toString(), tbUserBmobQueryResult);
                    }
                }
            });
        }
    }

    /**
     * 用户详情接口
     */
    private QueryStudentListener mListener;

    public interface QueryStudentListener {
        /**
         * 成功
         */
        void pushSuccess(String inSQL, BmobQueryResult<TbUser> studentResult);

        /**
         * 失败
         */
        void pushFailure(BmobException e);
    }


    /**
     * On success of the first query this runs a second one; a failure from either query reaches
     * userListener.pushFailure.
     */
    public void queryUsersByClassId(String classId, QueryUsersListener userListener) {
        queryStudentsByClassId(classId, new QueryStudentListener() {
            @Override
            public void pushSuccess(final String inSQL,final BmobQueryResult<TbUser> studentResult) {
                // One ? per student goes into placeholders, with commas only between entries, and
                // usernames fills in the same order. Three students give ?,?,? bound to their
                // three usernames.
                List<Object> usernames = new ArrayList<>();
                StringBuilder placeholders = new StringBuilder();
                for (TbUser user : studentResult.getResults()) {
                    if (placeholders.length() > 0) {
                        placeholders.append(",");
                    }
                    placeholders.append("?");
                    usernames.add(user.getUsername());
                }
                // The IN list is built from prepared placeholders here; the quoted inSQL string
                // from the first step is not used.
                String bql = "SELECT * FROM " + TbUserColumn.TABLE_NAME + " "
                        + "WHERE " + TbUserColumn.USERNAME + " IN (" + placeholders + ")";
                BmobQuery<TbUser> userQuery = new BmobQuery<>();
                userQuery.setSQL(bql);
                userQuery.setPreparedParams(usernames.toArray());
                userQuery.doSQLQuery(context, new SQLQueryListener<TbUser>() {
                    @Override
                    public void done(BmobQueryResult<TbUser> userResult, BmobException e) {
                        if (e != null) {
                            userListener.pushFailure(e);
                            Log.i(tag, "------>>>code:" + e.getErrorCode() + "--msg:" +e.getMessage());
                        } else {
                            // studentResult is the class lookup and userResult is the username
                            // match; both are passed together.
                            userListener.pushSuccess(studentResult, userResult);
                        }
                    }
                });
            }

            @Override
            public void pushFailure(BmobException e) {
                // A failure of the class lookup is forwarded unchanged, and the second query never
                // starts.
                userListener.pushFailure(e);
            }
        });
    }

    /**
     * Receives the outcome of the two-step lookup in queryUsersByClassId.
     */
    public interface QueryUsersListener {
        /**
         * 成功
         */
        void pushSuccess(BmobQueryResult<TbUser> studentResult, BmobQueryResult<TbUser> userResult);

        /**
         * 失败
         */
        void pushFailure(BmobException e);
    }

}
