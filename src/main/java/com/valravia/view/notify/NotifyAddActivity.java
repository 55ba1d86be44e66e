/*
 * Lets the signed-in user write a class notification and send it through Bmob. The text is edited
 * in EditTextActivity and the recipients are picked in NotifyImportActivity, both started for a
 * result. onActivityResult stores what they return in tvContent, in the ibwObj label, in tvObj and
 * in users. When the top-bar confirm button is pressed, submit reads that state and saves either
 * one class-wide TbNotify or one TbNotify per picked user in a batch, then closes the screen once
 * the save succeeds.
 */
package com.valravia.view.notify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.listener.SaveListener;

import com.valravia.R;
import com.valravia.domain.TbNotify;
import com.valravia.domain.TbUser;
import com.valravia.utils.JSONUtil;
import com.valravia.utils.SystemUtil;
import com.valravia.utils.ToastUtil;
import com.valravia.view.BaseActivity;
import com.valravia.view.common.EditTextActivity;
import com.valravia.widget.ItemBarWidget;
import com.valravia.widget.TopBarWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加通知发送界面
 */
public class NotifyAddActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "NotifyAddActivity";

    /**
     * Request codes that let onActivityResult tell which child screen returned.
     */
    private static final int REQUEST_CODE_OBJECT = 1;
    private static final int REQUEST_CODE_CONTENT = 2;

    /**
     * Labels written into ibwObj; submit compares the label against ALL_STUDENTS to choose the
     * class-wide path, so the text must match exactly.
     */
    private static final String ALL_STUDENTS = "全班同学";
    private static final String SOME_STUDENTS = "部分同学";

    private ItemBarWidget ibwObj;
    private TextView tvContent;
    private TextView tvObj;
    /**
     * Recipients parsed from a partial selection; submit reads it only when the label is not
     * ALL_STUDENTS.
     */
    private List<TbUser> users;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_add);
        initView();
    }

    private void initView() {
        TopBarWidget tbw = (TopBarWidget) findViewById(R.id.tbw_notify_add);
        tbw.setBackButton(this);
        tbw.getRightButton(R.drawable.btn_ok).setOnClickListener(this);
        ibwObj = (ItemBarWidget) findViewById(R.id.ibw_obj_notify_add);
        tvContent = (TextView) findViewById(R.id.tv_content_notify_add);
        tvObj = (TextView) findViewById(R.id.tv_object_notify_add);
        findViewById(R.id.ll_content_notify_add).setOnClickListener(this);
        findViewById(R.id.ll_object_notify_add).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The top bar's right button sends, but only when the content text is non-empty.
            case R.id.ibtn_right_top_bar:
                if (TextUtils.isEmpty(tvContent.getText().toString())) {
                    ToastUtil.showMiddle(mContext, "通知内容不能为空");
                } else {
                    submit();
                }
                break;
            case R.id.ll_content_notify_add:
                // Arguments for the editor, passed in this order: the title, the string "128" and
                // the current text, so the editor opens with what was typed before.
                String[] contentArgs = {"通知内容", "128", tvContent.getText().toString()};
                Intent intent = new Intent(mContext, EditTextActivity.class);
                intent.putExtra("EditTextActivity", contentArgs);
                startActivityForResult(intent, REQUEST_CODE_CONTENT);
                break;
            case R.id.ll_object_notify_add:
                // This reuses the intent variable declared in the previous case, because all cases
                // of one switch share a scope.
                intent = new Intent(mContext, NotifyImportActivity.class);
                startActivityForResult(intent, REQUEST_CODE_OBJECT);
                break;
        }
    }

    /**
     * 提交发送通知
     */
    private void submit() {
        mLoadDialog.show("发送通知中...");
        // 全班同学
        if (ALL_STUDENTS.equals(ibwObj.getContent())) {
            // Class-wide case: one record whose receiverId is the class id and which has no
            // receiver name, so a single row stands for the whole class.
            TbNotify notify = new TbNotify();
            notify.setNotifyId(SystemUtil.getIdByUUID());
            notify.setiClassId(mUser.getiClassId());
            notify.setContent(tvContent.getText().toString());
            notify.setSender(mUser.getRealName());
            notify.setSenderId(mUser.getUsername());
            notify.setType("管理员通知");
            notify.setReceiverId(mUser.getiClassId());
            // The save is asynchronous; on success the dialog closes and finish returns to the
            // caller, while on failure the screen stays open so the user can send again.
            notify.save(mContext, new SaveListener() {
                @Override
                public void onSuccess() {
                    mLoadDialog.dismiss("发送成功");
                    finish();
                }

                @Override
                public void onFailure(int i, String s) {
                    showErrorLog(TAG, i, s);
                    mLoadDialog.dismiss("发送失败，网络异常");
                }
            });
        } else if (users != null && !users.isEmpty()) { // 部分同学
            // The list is typed as BmobObject because insertBatch takes that type. Each picked
            // user gets a record with its own UUID id and that user's username and real name as
            // receiver. For example, three picked users give three records in one batch call.
            List<BmobObject> list = new ArrayList<>();
            for (TbUser user : users) {
                TbNotify notify = new TbNotify();
                notify.setNotifyId(SystemUtil.getIdByUUID());
                notify.setiClassId(mUser.getiClassId());
                notify.setContent(tvContent.getText().toString());
                notify.setSender(mUser.getRealName());
                notify.setSenderId(mUser.getUsername());
                notify.setType("管理员通知");
                notify.setReceiverId(user.getUsername());
                notify.setReceiver(user.getRealName());
                list.add(notify);
            }
            // This BmobObject exists only to call insertBatch for the TbNotify table.
            new BmobObject("TbNotify").insertBatch(mContext, list, new SaveListener() {
                @Override
                public void onSuccess() {
                    mLoadDialog.dismiss("发送成功");
                    finish();
                }

                @Override
                public void onFailure(int i, String s) {
                    showErrorLog(TAG, i, s);
                    mLoadDialog.dismiss("发送失败，网络异常");
                }
            });
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed child screen leaves the current content and selection unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CONTENT:
                    // The editor returns its text under the same key it was given.
                    tvContent.setText(data.getStringExtra("EditTextActivity"));
                    break;
                case REQUEST_CODE_OBJECT:
                    // importResult[0] is "1" when every listed classmate was picked, else "0".
                    // importResult[1] is the JSON list of picked users.
                    String[] importResult = data.getStringArrayExtra(NotifyImportActivity.TAG);
                    // "1" means every listed classmate was picked, so the class label is shown and
                    // the name list is hidden.
                    if ("1".equals(importResult[0])) {
                        ibwObj.setContent(ALL_STUDENTS);
                        tvObj.setVisibility(View.GONE);
                    } else {
                        ibwObj.setContent(SOME_STUDENTS);
                        tvObj.setVisibility(View.VISIBLE);
                        StringBuilder sb = new StringBuilder();
                        // The parsed users are kept in users so that submit can build one record
                        // each.
                        users = JSONUtil.getList(importResult[1], TbUser.class);
                        for (TbUser user : users) {
                            sb.append(user.getRealName()).append("、");
                        }
                        // Removes the trailing separator, so "A、B、" becomes "A、B".
                        sb.deleteCharAt(sb.lastIndexOf("、"));
                        tvObj.setText(sb.toString());
                    }
                    break;
            }
        }
    }

}
