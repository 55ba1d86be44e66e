/*
 * Shows one class post passed in from the post list and lets a class creator edit or delete it.
 * onCreate binds the views, then fillData renders the post's name, holder, term dates, content and
 * permission labels. Click listeners and the top-right button exist only for the creator user
 * type. Any edit made through a child screen or a date dialog sets isDataChange and turns that
 * button into a confirm icon, so the same button saves instead of deleting. Saving builds a fresh
 * TbPost from the on-screen values and updates the record by the original objectId. A successful
 * save or delete returns RESULT_OK so the list reloads.
 */
package com.valravia.view.manage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.valravia.R;
import com.valravia.dialog.DateDialog;
import com.valravia.dialog.WarnDialog;
import com.valravia.domain.TbNotify;
import com.valravia.domain.TbPost;
import com.valravia.domain.TbUser;
import com.valravia.utils.SPUtil;
import com.valravia.utils.SystemUtil;
import com.valravia.utils.TimeUtil;
import com.valravia.utils.ToastUtil;
import com.valravia.view.BaseActivity;
import com.valravia.view.common.CommonListActivity;
import com.valravia.view.common.EditTextActivity;
import com.valravia.widget.ItemBarWidget;
import com.valravia.widget.TopBarWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级任职详情-管理
 *
 */

public class ManagePostDetailActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "ManagePostDetailActivity";

    /**
     * The post as received; its objectId is the target of update and delete, and its user fields
     * are kept when no new holder is picked.
     */
    private TbPost mPost;
    private ItemBarWidget ibwPost;
    private ItemBarWidget ibwUser;
    private ItemBarWidget ibwPermission;
    private ItemBarWidget ibwStartTime;
    private ItemBarWidget ibwEndTime;
    private TextView tvContent;

    private ImageButton iBtnRight;

    /**
     * Decides whether the top-right button saves (true) or deletes (false).
     */
    private boolean isDataChange = false;

    /**
     * Holds the display strings "realName(username)" in the same order as mUsers, so an index
     * returned by the picker maps straight back to mUsers.
     */
    private List<String> userStrList = new ArrayList<>();
    /**
     * Stays null until the first class-member query completes, after which later picker taps reuse
     * it without querying again.
     */
    private List<TbUser> mUsers;
    /**
     * A string of permission digits; fillData and the permission screen both work from it.
     */
    private String postPermission;
    /**
     * -1 means no new holder has been picked, in which case savePost keeps mPost's user.
     */
    private int mPosition = -1;

    public static final int REQUEST_CODE_USER = 0;
    public static final int REQUEST_CODE_CONTENT = 1;
    public static final int REQUEST_CODE_PERMISSION = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_post_detail);
        initView();
        fillData();
    }

    private void initView() {
        TopBarWidget topBarWidget = (TopBarWidget) findViewById(R.id.tbw_manage_post_detail);
        topBarWidget.setBackButton(this);
        ibwPost = (ItemBarWidget) findViewById(R.id.ibw_name_manage_post_detail);
        ibwPermission = (ItemBarWidget) findViewById(R.id.ibw_permission_manage_post_detail);
        ibwUser = (ItemBarWidget) findViewById(R.id.ibw_user_manage_post_detail);
        ibwStartTime = (ItemBarWidget) findViewById(R.id.ibw_start_time_manage_post_detail);
        ibwEndTime = (ItemBarWidget) findViewById(R.id.ibw_end_time_manage_post_detail);
        // When no user type is stored, the classmate default applies. iBtnRight is assigned only
        // in this branch, and the handlers that use it can be reached only through the listeners
        // set here.
        if (SPUtil.getInt(mContext, "sp_int_key_user_type", SPUtil.SP_VALUE_TYPE_CLASSMATE) == SPUtil.SP_VALUE_TYPE_CREATER) {
            iBtnRight = topBarWidget.getRightButton(R.drawable.btn_delete2);
            iBtnRight.setOnClickListener(this);
            ibwPermission.setOnClickListener(this);
            ibwUser.setOnClickListener(this);
            ibwStartTime.setOnClickListener(this);
            ibwEndTime.setOnClickListener(this);
            findViewById(R.id.ll_content_manage_post_detail).setOnClickListener(this);
        }
        tvContent = (TextView) findViewById(R.id.tv_content_manage_post_detail);

    }

    private void fillData() {
        mPost = (TbPost) getIntent().getSerializableExtra(ManagePostActivity.TAG);
        ibwPost.setContent(mPost.getPostName());
        // An empty holder or "无" means the post is vacant, so the date rows are hidden; both
        // branches show the holder name as stored.
        if ("无".equals(mPost.getRealName()) || TextUtils.isEmpty(mPost.getRealName())) {
            ibwUser.setContent(mPost.getRealName());
            ibwStartTime.setVisibility(View.GONE);
            ibwEndTime.setVisibility(View.GONE);
        } else {
            ibwUser.setContent(mPost.getRealName());
            ibwStartTime.setContent(mPost.getStartTime());
            ibwEndTime.setContent(mPost.getEndTime());
        }
        tvContent.setText(mPost.getPostContent());
        postPermission = mPost.getPermission();
        // Each digit 1 to 4 found in the string appends its label and a space to the existing row
        // text; for example "24" appends the second and fourth labels.
        if (postPermission.contains("1")) {
            ibwPermission.getContentView().append("积分榜 ");
        }
        if (postPermission.contains("2")) {
            ibwPermission.getContentView().append("班费 ");
        }
        if (postPermission.contains("3")) {
            ibwPermission.getContentView().append("课堂作业 ");
        }
        if (postPermission.contains("4")) {
            ibwPermission.getContentView().append("班级通知 ");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibw_permission_manage_post_detail://职位权限
                Intent intent = new Intent(mContext, ManagePermissionsActivity.class);
                // ManagePermissionsActivity receives the current digit string and returns an array
                // of the new digit string and its label text.
                intent.putExtra("ManagePermissionsActivity", postPermission);
                startActivityForResult(intent, REQUEST_CODE_PERMISSION);
                break;
            case R.id.ibw_user_manage_post_detail://选择人员
                getUserList();
                break;
            case R.id.ibw_start_time_manage_post_detail://选择开始时间
                // The chosen date replaces the row text and marks the form as changed.
                new DateDialog(mContext, new DateDialog.DateCallBack() {
                    @Override
                    public void onClick(String date) {
                        ibwStartTime.setContent(date);
                        isDataChange = true;
                        iBtnRight.setImageResource(R.drawable.btn_ok);
                    }
                }, "hid_hour_minute");
                break;
            case R.id.ibw_end_time_manage_post_detail://选择结束时间
                new DateDialog(mContext, new DateDialog.DateCallBack() {
                    @Override
                    public void onClick(String date) {
                        ibwEndTime.setContent(date);
                        isDataChange = true;
                        iBtnRight.setImageResource(R.drawable.btn_ok);
                    }
                }, "hid_hour_minute");
                break;
            case R.id.ll_content_manage_post_detail://任职内容
                Intent contentIntent = new Intent(mContext, EditTextActivity.class);
                // EditTextActivity receives a three-element array: a title, the string "100", and
                // the current content. It returns the edited text under the same key.
                String[] array = new String[3];
                array[0] = "职务内容";
                array[1] = "100";
                array[2] = tvContent.getText().toString();
                contentIntent.putExtra("EditTextActivity", array);
                startActivityForResult(contentIntent, REQUEST_CODE_CONTENT);
                break;
            case R.id.ibtn_right_top_bar:
                if (isDataChange) {
                    savePost();
                } else {
                    deletePost();
                }
                break;
        }
    }


    private void deletePost() {
        // The delete request is sent only after the user confirms in the warning dialog.
        new WarnDialog(mContext, new WarnDialog.OnOKClickListener() {
            @Override
            public void onClick() {
                mLoadDialog.show("删除中");
                mPost.delete(mContext, mPost.getObjectId(), new DeleteListener() {
                    @Override
                    public void onSuccess() {
                        mLoadDialog.dismiss();
                        // RESULT_OK makes the post list rerun its query before this screen closes.
                        setResult(RESULT_OK);
                        finish();
                    }
                    @Override
                    public void onFailure(int i, String s) {
                        showErrorLog(TAG, i, s);
                        mLoadDialog.dismiss("删除失败");
                    }
                });
            }
        }).setMsg("确定要删除该职位？").show();
    }


    private void savePost() {
        final TbPost post = new TbPost();
        // A holder of "无" clears the user fields and writes no dates.
        if ("无".equals(ibwUser.getContent())) {
            post.setRealName("无");
            post.setUserName("");
            post.setRealName("");
        } else {
            // The dates are compared only when both are filled. If TimeUtil.isLeftBig returns true
            // for start against end, a toast is shown and nothing is sent.
            if (!TextUtils.isEmpty(ibwEndTime.getContent()) && !TextUtils.isEmpty(ibwStartTime.getContent())) {
                if(TimeUtil.isLeftBig(ibwStartTime.getContent(), ibwEndTime.getContent())){
                    ToastUtil.showShort(mContext, "两次时间不正确");
                    return;
                }
            }
            post.setStartTime(ibwStartTime.getContent());
            post.setEndTime(ibwEndTime.getContent());
            // With no new pick, the original holder is written back unchanged.
            if (mPosition == -1) {
                post.setUserName(mPost.getUserName());
                post.setRealName(mPost.getRealName());
            } else {
                post.setUserName(mUsers.get(mPosition).getUsername());
                post.setRealName(mUsers.get(mPosition).getRealName());
            }
        }
        post.setPermission(postPermission);
        post.setPostContent(tvContent.getText().toString());
        mLoadDialog.show("修改中...");
        // Only the fields set on this new object are sent, and the target record is mPost's
        // objectId.
        post.update(mContext, mPost.getObjectId(), new UpdateListener() {
            @Override
            public void onSuccess() {
                mLoadDialog.dismiss("修改成功，部分修改内容将在对方下次登录时起效");
                // Resetting the icon and the flag turns the button back into delete until the next
                // edit.
                iBtnRight.setImageResource(R.drawable.btn_delete2);
                isDataChange = false;
                setResult(RESULT_OK);
                // If the holder is the signed-in user, the locally stored permission is updated at
                // once. Any other non-empty holder gets a TbNotify with a fresh UUID id, the
                // current user as sender, and the class id. A vacant post sends nothing.
                if (mUser.getUsername().equals(post.getUserName())) {
                    SPUtil.setString(mContext, "sp_srt_key_permission", postPermission);
                } else {
                    if (!TextUtils.isEmpty(post.getUserName())) {
                        TbNotify notify = new TbNotify();
                        notify.setNotifyId(SystemUtil.getIdByUUID());
                        notify.setContent("职位内容已被修改，权限将在下次登录时生效");
                        notify.setType("职位改变");
                        notify.setSender(mUser.getRealName());
                        notify.setSenderId(mUser.getUsername());
                        notify.setReceiverId(post.getUserName());
                        notify.setReceiver(post.getRealName());
                        notify.setiClassId(mUser.getiClassId());
                        notify.save(mContext);
                    }
                }
            }
            @Override
            public void onFailure(int i, String s) {
                showErrorLog(TAG, i, s);
                mLoadDialog.dismiss("修改失败");
            }
        });
    }

    public void getUserList() {
        // A user without a class id gets no picker and no query.
        if (TextUtils.isEmpty(mUser.getiClassId())) {
            return;
        }
        if (mUsers != null) {
            String[] array = new String[2];
            array[0] = "选择任职对象";
            // The picker receives the title and the display strings as JSON, and it returns the
            // chosen index.
            array[1] = gson.toJson(userStrList);
            Intent intent = new Intent(mContext, CommonListActivity.class);
            intent.putExtra("CommonListActivity", array);
            startActivityForResult(intent, REQUEST_CODE_USER);
        } else {
            mLoadDialog.show("获取同学列表中...");
            BmobQuery<TbUser> query = new BmobQuery<>();
            query.addWhereEqualTo("iClassId", mUser.getiClassId());
            query.findObjects(mContext, new FindListener<TbUser>() {
                @Override
                public void onSuccess(List<TbUser> list) {
                    // A null or empty result closes the dialog without opening the picker. An
                    // empty list is still cached, so a later tap opens the picker with no entries,
                    // while null causes a new query.
                    mUsers = list;
                    if (list == null || list.isEmpty()) {//若班级查询人数不正确
                        mLoadDialog.dismiss();
                        return;
                    }
                    for (TbUser tbUser : list) {
                        String name = tbUser.getRealName() + "(" + tbUser.getUsername() + ")";
                        userStrList.add(name);
                    }
                    String[] array = new String[2];
                    array[0] = "选择任职对象";
                    array[1] = gson.toJson(userStrList);
                    Intent intent = new Intent(mContext, CommonListActivity.class);
                    intent.putExtra("CommonListActivity", array);
                    startActivityForResult(intent, REQUEST_CODE_USER);
                    mLoadDialog.dismiss();
                }
                @Override
                public void onError(int i, String s) {
                    showErrorLog(TAG, i, s);
                    mLoadDialog.dismiss("获取同学列表失败");
                }
            });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_USER:
                    // The index defaults to 0 and indexes mUsers, which matches userStrList order.
                    // Picking a holder makes the date rows visible because the post is no longer
                    // vacant.
                    mPosition = data.getIntExtra("CommonListActivity", 0);
                    ibwUser.setContent(mUsers.get(mPosition).getRealName());
                    ibwStartTime.setVisibility(View.VISIBLE);
                    ibwEndTime.setVisibility(View.VISIBLE);
                    isDataChange = true;
                    iBtnRight.setImageResource(R.drawable.btn_ok);
                    break;
                case REQUEST_CODE_CONTENT:
                    String text = data.getStringExtra("EditTextActivity");
                    tvContent.setText(text);
                    isDataChange = true;
                    iBtnRight.setImageResource(R.drawable.btn_ok);
                    break;
                case REQUEST_CODE_PERMISSION:
                    String permission[] = data.getStringArrayExtra("ManagePermissionsActivity");
                    // The form is marked changed only when the returned digit string differs from
                    // the current one; the row then shows the returned label text.
                    if (!postPermission.equals(permission[0])) {
                        postPermission = permission[0];
                        ibwPermission.setContent(permission[1]);
                        isDataChange = true;
                        iBtnRight.setImageResource(R.drawable.btn_ok);
                    }
                    break;
            }
        }
    }
}
