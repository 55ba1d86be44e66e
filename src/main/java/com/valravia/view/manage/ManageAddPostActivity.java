/*
 * Builds a new class post (role) for the current user's class and returns it to the caller.
 * Tapping a field opens a child screen: EditTextActivity for the name, ManagePermissionsActivity
 * for permissions, or CommonListActivity for the holder. The start and end dates come from a
 * DateDialog. onActivityResult copies each answer into the matching bar or field. The holder list
 * is built by two chained server queries and keeps only classmates who hold no existing post.
 * submitPost checks the name and, when a holder is set, the two dates, then saves a TbPost and
 * hands it back through setResult.
 */
package com.valravia.view.manage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.valravia.R;
import com.valravia.dialog.DateDialog;
import com.valravia.domain.TbPost;
import com.valravia.domain.TbUser;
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

public class ManageAddPostActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "ManageAddPostActivity";

    private static final int REQUEST_CODE_POST = 0;
    private static final int REQUEST_CODE_PERMISSION = 1;
    private static final int REQUEST_CODE_USER = 2;

    private ItemBarWidget ibwPost;
    private ItemBarWidget ibwPermission;
    private ItemBarWidget ibwUser;
    private ItemBarWidget ibwStartTime;
    private ItemBarWidget ibwEndTime;
    private EditText etContent;

    /**
     * Permission value from the permissions screen; it stays empty until that screen returns and
     * is sent back to it so the current choice can be shown.
     */
    private String postPermission = "";
    /**
     * Display labels in the form realName(username), sent as JSON to the list screen; the list
     * position it returns indexes candidateUsers.
     */
    private List<String> userStrList = new ArrayList<>();
    // Users matching userStrList entry by entry
    private List<TbUser> candidateUsers = new ArrayList<>();
    /**
     * Set once both holder queries succeed; after that, getUserList reopens the list from the
     * stored labels and never queries again.
     */
    private List<TbUser> mUsers;
    /**
     * Chosen holder, assigned only when the list screen returns a valid position.
     */
    private TbUser tbUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_add_post);
        initView();
    }

    private void initView() {
        TopBarWidget widget = (TopBarWidget) findViewById(R.id.tbw_manage_add_post);
        widget.setBackButton(this);
        ImageButton iBtnOk = widget.getRightButton(R.drawable.btn_ok);
        iBtnOk.setOnClickListener(this);

        etContent = (EditText) findViewById(R.id.et_content_manage_add_post);

        ibwPost = (ItemBarWidget) findViewById(R.id.ibw_post_manage_add_post);
        ibwPermission = (ItemBarWidget) findViewById(R.id.ibw_permission_manage_add_post);
        ibwUser = (ItemBarWidget) findViewById(R.id.ibw_user_manage_add_post);
        ibwStartTime = (ItemBarWidget) findViewById(R.id.ibw_start_time_manage_add_post);
        ibwEndTime = (ItemBarWidget) findViewById(R.id.ibw_end_time_manage_add_post);

        ibwPermission.setOnClickListener(this);
        ibwPost.setOnClickListener(this);
        ibwUser.setOnClickListener(this);
        ibwStartTime.setOnClickListener(this);
        ibwEndTime.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibw_post_manage_add_post:
                // Title and maximum length, both as strings, for the text editor.
                String[] strings = {"职位名称", "8"};
                Intent intent = new Intent(mContext, EditTextActivity.class);
                intent.putExtra("EditTextActivity", strings);
                startActivityForResult(intent, REQUEST_CODE_POST);
                break;
            case R.id.ibw_permission_manage_add_post:
                intent = new Intent(mContext, ManagePermissionsActivity.class);
                intent.putExtra("ManagePermissionsActivity", postPermission);
                startActivityForResult(intent, REQUEST_CODE_PERMISSION);
                break;
            case R.id.ibw_user_manage_add_post:
                getUserList();
                break;
            case R.id.ibw_start_time_manage_add_post:
                // Each date bar gets its own dialog, whose callback writes the picked string
                // straight into that bar.
                new DateDialog(mContext, new DateDialog.DateCallBack() {
                    @Override
                    public void onClick(String result) {
                        ibwStartTime.setContent(result);
                    }
                }, "hid_hour_minute");
                break;
            case R.id.ibw_end_time_manage_add_post:
                new DateDialog(mContext, new DateDialog.DateCallBack() {
                    @Override
                    public void onClick(String result) {
                        ibwEndTime.setContent(result);
                    }
                }, "hid_hour_minute");
                break;
            // Click from the top bar's right-hand OK button, which initView wires to this
            // listener.
            case R.id.ibtn_right_top_bar:
                submitPost();
                break;
            default:
                break;
        }
    }

    private void submitPost() {
        final String post = ibwPost.getContent();
        // Without a post name nothing is saved and the loading dialog is never shown.
        if (TextUtils.isEmpty(post)) {
            ToastUtil.showShort(mContext, "请先填写职位");
        } else {
            mLoadDialog.show("保存职位中...");
            final TbPost tbPost = new TbPost();
            tbPost.setPostId(SystemUtil.getIdByUUID());
            tbPost.setiClassId(mUser.getiClassId());
            tbPost.setPostName(post);
            tbPost.setPermission(postPermission);
            tbPost.setPostContent(etContent.getText().toString());
            // Holder fields are read only when the holder bar shows something other than "无", so
            // that bar's text and tbUser must change together, as the list result does.
            if (!"无".equals(ibwUser.getContent())) {
                tbPost.setRealName(tbUser.getRealName());
                tbPost.setUserName(tbUser.getUsername());
                boolean startTimeExist = false;
                boolean endTimeExist = false;
                // A date left blank is stored as "无", and the order check below is then skipped.
                if (!TextUtils.isEmpty(ibwEndTime.getContent())) {
                    tbPost.setEndTime(ibwEndTime.getContent());
                    endTimeExist = true;
                } else {
                    tbPost.setEndTime("无");
                }
                if (!TextUtils.isEmpty(ibwStartTime.getContent())) {
                    tbPost.setStartTime(ibwStartTime.getContent());
                    startTimeExist = true;
                } else {
                    tbPost.setStartTime("无");
                }
                // With both dates set, a false result from TimeUtil.isLeftBig(end, start) cancels
                // the save after closing the loading dialog.
                if (startTimeExist && endTimeExist && !TimeUtil.isLeftBig(ibwEndTime.getContent(), ibwStartTime.getContent())) {
                    mLoadDialog.dismiss();
                    ToastUtil.showShort(mContext, "两次时间有误");
                    return;
                }
            }

            tbPost.save(mContext, new SaveListener() {
                @Override
                public void onSuccess() {
                    mLoadDialog.dismiss();
                    // The intent that launched this screen is reused to carry the saved post back
                    // to the caller.
                    Intent intent = getIntent();
                    intent.putExtra("ManageAddPostActivity", tbPost);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onFailure(int i, String s) {
                    mLoadDialog.dismiss("保存失败");
                    showErrorLog(TAG, i, s);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_POST:
                    ibwPost.setContent(data.getStringExtra("EditTextActivity"));
                    break;
                case REQUEST_CODE_PERMISSION:
                    // The permissions screen returns two strings: index 0 is the stored value and
                    // index 1 is its display label.
                    String[] array = data.getStringArrayExtra("ManagePermissionsActivity");
                    postPermission = array[0];
                    String permissionLabel = array[1];
                    // An empty value is shown as "无" whatever label came back.
                    if ("".equals(postPermission)) {
                        ibwPermission.setContent("无");
                    } else {
                        ibwPermission.setContent(permissionLabel);
                    }
                    break;
                case REQUEST_CODE_USER:
                    // -1 is the default for a missing position, reported as a failed selection.
                    int position = data.getIntExtra("CommonListActivity", -1);
                    if (position == -1) {
                        ToastUtil.showShort(mContext, "选择失败");
                    } else {
                        // Because candidateUsers and userStrList are filled in the same order, the
                        // returned position picks the person whose label was tapped.
                        tbUser = candidateUsers.get(position);
                        ibwUser.setContent(candidateUsers.get(position).getRealName());
                        // The date bars appear only after a holder is chosen, since dates are
                        // saved only with a holder.
                        ibwStartTime.setVisibility(View.VISIBLE);
                        ibwEndTime.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    public void getUserList() {
        // On the cached path the list is rebuilt from userStrList without querying again.
        if (mUsers != null) {
            String[] array = new String[]{"选择任职同学", gson.toJson(userStrList)};
            Intent intent = new Intent(mContext, CommonListActivity.class);
            intent.putExtra("CommonListActivity", array);
            startActivityForResult(intent, REQUEST_CODE_USER);
        } else {
            mLoadDialog.show("获取同学列表中...");
            // First query: every user in the current class. If it returns nothing, the dialog is
            // closed and nothing is cached, so the next tap queries again.
            BmobQuery<TbUser> query = new BmobQuery<>();
            query.addWhereEqualTo("iClassId", mUser.getiClassId());
            query.findObjects(mContext, new FindListener<TbUser>() {
                @Override
                public void onSuccess(final List<TbUser> tbUsers) {
                    if (tbUsers != null && !tbUsers.isEmpty()) {
                        // Second query: every post in the class, used to leave out users who
                        // already hold one.
                        BmobQuery<TbPost> postBmobQuery = new BmobQuery<>();
                        postBmobQuery.addWhereEqualTo("iClassId", mUser.getiClassId());
                        postBmobQuery.findObjects(mContext, new FindListener<TbPost>() {
                            @Override
                            public void onSuccess(List<TbPost> tbPosts) {
                                mUsers = tbUsers;//两次查询都成功后才缓存
                                if (tbPosts != null && !tbPosts.isEmpty()) {
                                    for (TbUser tbUser : tbUsers) {
                                        boolean isNotPost = true;
                                        for (TbPost tbPost : tbPosts) {
                                            // A user is dropped when some post's userName equals
                                            // their username. For example, with users A, B and C
                                            // and a post held by B, only A and C are listed.
                                            if (!TextUtils.isEmpty(tbPost.getUserName()) && tbPost.getUserName().equals(tbUser.getUsername())) {
                                                isNotPost = false;
                                                break;
                                            }
                                        }
                                        if (isNotPost) {
                                            String name = tbUser.getRealName() + "(" + tbUser.getUsername() + ")";
                                            userStrList.add(name);
                                            candidateUsers.add(tbUser);
                                        }
                                    }
                                } else {
                                    // With no posts in the class, every user becomes a candidate.
                                    for (TbUser tbUser : tbUsers) {
                                        String name = tbUser.getRealName() + "(" + tbUser.getUsername() + ")";
                                        userStrList.add(name);
                                        candidateUsers.add(tbUser);
                                    }
                                }
                                // Everyone already holds a post, so no list is opened.
                                if (userStrList.isEmpty()) {
                                    ToastUtil.showLong(mContext, "没有未担任班委的同学");
                                } else {
                                    String[] array = new String[]{"选择任职同学", gson.toJson(userStrList)};
                                    Intent intent = new Intent(mContext, CommonListActivity.class);
                                    intent.putExtra("CommonListActivity", array);
                                    startActivityForResult(intent, REQUEST_CODE_USER);
                                    mLoadDialog.dismiss();
                                }
                                mLoadDialog.dismiss();
                            }

                            @Override
                            public void onError(int i, String s) {
                                mLoadDialog.dismiss();
                                showErrorLog(TAG, i, s);
                            }
                        });
                    } else {
                        mLoadDialog.dismiss();
                    }
                }

                @Override
                public void onError(int i, String s) {
                    showErrorLog(TAG, i, s);
                    mLoadDialog.dismiss("获取同学列表失败");
                }
            });
        }
    }
}
