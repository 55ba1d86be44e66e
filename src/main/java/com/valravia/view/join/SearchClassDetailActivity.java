/*
 * Shows the details of a class passed in through the launching intent and lets a user who has no
 * class join it. initData reads the class and starts a server count of users whose iClassId
 * matches it; initView binds the widgets and fillData fills them. A tap on the apply button first
 * makes sure the user has a real name (opening an editor if not), then applies the class's join
 * criteria. The criteria either join at once, send the user to a question check whose result comes
 * back through onActivityResult, or refuse. joinClass writes the class id to the server and, only
 * on success, updates preferences, the member count, a welcome notification and the user's own
 * notes.
 */
package com.valravia.view.join;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.valravia.R;
import com.valravia.domain.TbClass;
import com.valravia.domain.TbNote;
import com.valravia.domain.TbNotify;
import com.valravia.domain.TbUser;
import com.valravia.utils.SPUtil;
import com.valravia.utils.SystemUtil;
import com.valravia.utils.ToastUtil;
import com.valravia.view.BaseActivity;
import com.valravia.view.common.EditTextActivity;
import com.valravia.widget.ItemBarWidget;
import com.valravia.widget.TopBarWidget;

import java.util.ArrayList;
import java.util.List;

public class SearchClassDetailActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "SearchClassDetailActivity";

    private static final int REQUEST_CODE_QUESTION = 0;
    private static final int REQUEST_CODE_REAL_NAME = 2;

    /**
     * Class under view, read from the intent extra; when it is missing, onCreate stops before any
     * view is bound.
     */
    private TbClass mClass;

    private ItemBarWidget ibwClassName;
    private ItemBarWidget ibwGrade;
    private ItemBarWidget ibwCreateTime;
    private ItemBarWidget ibwCreater;
    private ItemBarWidget ibwProvince;
    private ItemBarWidget ibwUniversity;
    private ItemBarWidget ibwCount;
    private Button btnApply;

    /**
     * Member count from the server query, kept so a successful join can show it plus one without a
     * second query.
     */
    private int studentCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_class_detail);
        initData();
        // initData has already called finish() in this case, so initView and fillData must not run
        // against a null class.
        if (mClass == null) {
            return;
        }
        initView();
        fillData();
    }

    private void initData() {
        mClass = (TbClass) getIntent().getSerializableExtra("SearchClassDetailActivity");
        if (mClass == null) {
            ToastUtil.showShort(mContext, "获取数据失败");
            finish();
        } else {
            // Counts users whose iClassId equals this class's id; on success the count is stored
            // and shown with the suffix " 人", and on failure the field keeps its layout text.
            BmobQuery<TbUser> query = new BmobQuery<>();
            query.addWhereEqualTo("iClassId", mClass.getClassId());
            query.count(mContext, TbUser.class, new CountListener() {
                @Override
                public void onSuccess(int count) {
                    studentCount = count;
                    ibwCount.setContent(String.valueOf(count) + " 人");
                }

                @Override
                public void onFailure(int i, String s) {
                    showErrorLog(TAG, i, s);
                }
            });
        }
    }

    private void initView() {
        TopBarWidget topBarWidget = (TopBarWidget) findViewById(R.id.tbw_search_class_detail);
        topBarWidget.setBackButton(this);

        ibwClassName = (ItemBarWidget) findViewById(R.id.ibw_class_name_search_class_detail);
        ibwGrade = (ItemBarWidget) findViewById(R.id.ibw_grade_search_class_detail);
        ibwCount = (ItemBarWidget) findViewById(R.id.ibw_count_search_class_detail);
        ibwCreateTime = (ItemBarWidget) findViewById(R.id.ibw_create_time_search_class_detail);
        ibwCreater = (ItemBarWidget) findViewById(R.id.ibw_creater_search_class_detail);
        ibwProvince = (ItemBarWidget) findViewById(R.id.ibw_province_search_class_detail);
        ibwUniversity = (ItemBarWidget) findViewById(R.id.ibw_university_search_class_detail);

        btnApply = (Button) findViewById(R.id.btn_apply_search_class_detail);
        btnApply.setOnClickListener(this);
    }

    private void fillData() {
        ibwClassName.setContent(mClass.getClassName());
        ibwGrade.setContent(mClass.getEntryYear() + "级");
        // Keeps only the first ten characters of createdAt; a string shorter than ten characters
        // would throw StringIndexOutOfBoundsException.
        ibwCreateTime.setContent(mClass.getCreatedAt().substring(0, 10));
        ibwCreater.setContent(mClass.getCreater());
        // The apply button is made visible only here, and only for users whose stored type is the
        // no-class value.
        if (mUserType == SPUtil.SP_VALUE_TYPE_NO_CLASS) {
            btnApply.setVisibility(View.VISIBLE);
        }
        ibwProvince.setContent(mClass.getProvince());
        ibwUniversity.setContent(mClass.getUniversity());
    }

    @Override
    public void onClick(View v) {
        // realNameEmpty has a side effect: when it returns true it has already opened the name
        // editor, so the join steps are skipped until the user taps again.
        if (!realNameEmpty()) {
            if (!TextUtils.isEmpty(mUser.getiClassId())) {
                ToastUtil.showShort(mContext, "已经有班级了");
            } else {
                // A switch on a String, so a null criteria throws NullPointerException, and a
                // value that matches none of the three cases does nothing.
                switch (mClass.getCriteria()) {
                    case "允许任何人加入":
                        joinClass();
                        break;
                    case "仅允许正确回答问题":
                        // Question and answer go to the check screen together, in that order; the
                        // pass/fail flag comes back under REQUEST_CODE_QUESTION.
                        String[] array = {mClass.getQuestion(), mClass.getAnswer()};
                        Intent intent = new Intent(mContext, ApplyCheckActivity.class);
                        intent.putExtra("ApplyCheckActivity", array);
                        startActivityForResult(intent, REQUEST_CODE_QUESTION);
                        break;
                    case "不允许加入":
                        ToastUtil.showShort(mContext, "该班管理员不允许任何人加入");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Returns true and launches EditTextActivity when the user's real name is empty, with a title
     * and the maximum length (read from an integer resource and passed as a string); returns false
     * otherwise and starts nothing.
     */
    private boolean realNameEmpty() {
        boolean isEmpty = false;
        if (TextUtils.isEmpty(mUser.getRealName())) {
            isEmpty = true;
            int length = getResources().getInteger(R.integer.real_name_length);
            String[] array = {"填写真实名称", String.valueOf(length)};
            Intent intent = new Intent(mContext, EditTextActivity.class);
            intent.putExtra("EditTextActivity", array);
            startActivityForResult(intent, REQUEST_CODE_REAL_NAME);
        }

        return isEmpty;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens are ignored, so backing out of the question check or
        // the name editor leaves the user unjoined.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_QUESTION:

                    // A missing flag defaults to false, which counts as a failed check.
                    boolean checkSuccess = data.getBooleanExtra("ApplyCheckActivity", false);
                    if (checkSuccess) {
                        joinClass();
                    }
                    break;
                case REQUEST_CODE_REAL_NAME:
                    final String realName = data.getStringExtra("EditTextActivity");
                    // A fresh TbUser holding only the new name is updated against mUser's
                    // objectId, and the local mUser takes the name only after the server confirms.
                    TbUser student = new TbUser();
                    student.setRealName(realName);
                    mLoadDialog.show("设置真实名称中...");
                    // A successful name update does not resume the join; the user has to press
                    // apply again.
                    student.update(mContext, mUser.getObjectId(), new UpdateListener() {
                        @Override
                        public void onSuccess() {
                            mLoadDialog.dismiss("真实名称设置成功");
                            mUser.setRealName(realName);
                        }

                        @Override
                        public void onFailure(int i, String s) {
                            mLoadDialog.dismiss("真实名称设置失败");
                            showErrorLog(TAG, i, s);
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Sends only the class id through a new TbUser keyed by mUser's objectId. The follow-up steps
     * all run inside onSuccess, so none of them happen when the server update fails.
     */
    public void joinClass() {
        mLoadDialog.show("正在提交数据...");
        // mUser is given the class id before the server answers, and onFailure clears it again.
        mUser.setiClassId(mClass.getClassId());
        TbUser user = new TbUser();
        user.setiClassId(mClass.getClassId());
        user.update(mContext, mUser.getObjectId(), new UpdateListener() {
            @Override
            public void onSuccess() {
                // The stored user type and class name are updated so other screens see the user as
                // a classmate of this class.
                SPUtil.setInt(mContext, "sp_int_key_user_type", SPUtil.SP_VALUE_TYPE_CLASSMATE);
                SPUtil.setString(mContext, "sp_str_class_name", ibwClassName.getContent());
                btnApply.setVisibility(View.INVISIBLE);
                // Pre-increment shows the new total, for example a stored 5 becomes "6 人", and
                // also keeps studentCount in step.
                ibwCount.setContent(String.valueOf(++studentCount) + " 人");
                mLoadDialog.dismiss("入班成功");

                TbNotify notify = new TbNotify();
                notify.setNotifyId(SystemUtil.getIdByUUID());
                notify.setiClassId(mClass.getClassId());
                // The receiver id is the class id, so the welcome notice is addressed to the class
                // rather than to one user.
                notify.setReceiverId(mClass.getClassId());
                notify.setContent("欢迎 " + mUser.getRealName() + " 进入班级");
                notify.setType("系统通知");
                notify.setSender(mUser.getRealName());
                notify.setSenderId(mUser.getUsername());
                // Saved with a null listener, so neither success nor failure of the notice is
                // handled here.
                notify.save(mContext, null);

                // Finds every note whose authorId is this user's username, then tags each one with
                // type "私人" and the new class id.
                BmobQuery<TbNote> noteBmobQuery = new BmobQuery<>();
                noteBmobQuery.addWhereEqualTo("authorId", mUser.getUsername());
                noteBmobQuery.findObjects(mContext, new FindListener<TbNote>() {
                    @Override
                    public void onSuccess(List<TbNote> list) {
                        if (list != null && !list.isEmpty()) {
                            for (int i = 0; i < list.size(); i++) {
                                list.get(i).setType("私人");
                                list.get(i).setiClassId(mClass.getClassId());
                            }
                            // The notes are copied into a List<BmobObject> because Java generics
                            // do not let a List<TbNote> stand in for one.
                            List<BmobObject> objectList = new ArrayList<>();
                            objectList.addAll(list);
                            // A single batch update pushes all changed notes, with a null
                            // listener, so its outcome is not reported.
                            new BmobObject("TbNote")
                                    .updateBatch(mContext, objectList, null);
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        showErrorLog(TAG, i, s);
                    }
                });
            }

            @Override
            public void onFailure(int i, String s) {
                mUser.setiClassId("");      //没有加入，可以再试
                showErrorLog(TAG, i, s);
                mLoadDialog.dismiss("提交数据失败");
            }
        });
    }
}
