/*
 * Shows one class member's post, read from the TbPost passed under the "ManageHomeActivity" extra,
 * and lets a creator-type user edit or remove it. Edits go through child screens: the permission
 * checkboxes, a text editor and a list picker for switching posts, plus date dialogs. Their
 * results arrive in onActivityResult, which updates the shared fields postPermission, postList and
 * mPosition and reveals the save button. savePost writes the post to Bmob, then saves a
 * notification to the member. If a different post was picked, it also blanks the member out of the
 * original post before finishing. Removal first saves an expel order, then deleteData clears that
 * member's post, integral and vote records.
 */
package com.valravia.view.manage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.valravia.R;
import com.valravia.dialog.DateDialog;
import com.valravia.dialog.WarnDialog;
import com.valravia.domain.TbIntegral;
import com.valravia.domain.TbNotify;
import com.valravia.domain.TbOrder;
import com.valravia.domain.TbPost;
import com.valravia.domain.TbVote;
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
 * 功能：人员信息设置
 */
public class ManagePersonActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "ManagePersonActivity";

    /**
     * The three request codes tell onActivityResult which child screen produced a result.
     */
    private static final int REQUEST_CODE_PERMISSION = 0;
    private static final int REQUEST_CODE_CONTENT = 1;
    private static final int REQUEST_CODE_POST = 2;

    /**
     * Display strings for the post picker. Entry 0 is the "none" choice, so picker position p maps
     * to postList index p - 1.
     */
    private List<String> postStrList = new ArrayList<>();
    /**
     * Stays null until the first query in getPostList. After that it is reused, so the class's
     * posts are fetched once per screen.
     */
    private List<TbPost> postList;
    private ImageButton iBtnSave;
    private ItemBarWidget ibwUser, ibwPost, ibwPermission, ibwStartTime, ibwEndTime;
    private LinearLayout llContent;
    private TextView tvContent;


    /**
     * Set by savePost when the picked post differs from the original. Read in the notify callback
     * to decide whether the original post must be blanked.
     */
    boolean isPostChange = false;
    /**
     * Index into postList of the post chosen in the picker; -1 means the "none" choice.
     */
    private int mPosition;
    private TbPost mPost;
    /**
     * Digit codes of the current permissions. They come from mPost, the permission screen or the
     * picked post, and savePost writes them to the record.
     */
    private String postPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_person);
        initView();
        fillData();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        TopBarWidget tbw = (TopBarWidget) findViewById(R.id.tbw_manage_person);
        tbw.setBackButton(this);
        // Only the creator type gets the confirm button; onClick sends ibtn_right_top_bar to
        // savePost.
        if (mUserType == SPUtil.SP_VALUE_TYPE_CREATER) {
            iBtnSave = tbw.getRightButton(R.drawable.btn_ok);
            iBtnSave.setOnClickListener(this);
        }
        ibwUser = (ItemBarWidget) findViewById(R.id.ibw_user_manage_person);
        ibwPost = (ItemBarWidget) findViewById(R.id.ibw_post_manage_person);
        ibwPermission = (ItemBarWidget) findViewById(R.id.ibw_permission_manage_person);
        ibwStartTime = (ItemBarWidget) findViewById(R.id.ibw_start_time_manage_person);
        ibwEndTime = (ItemBarWidget) findViewById(R.id.ibw_end_time_manage_person);
        tvContent = (TextView) findViewById(R.id.tv_content_manage_person);
        llContent = (LinearLayout) findViewById(R.id.ll_content_manage_person);
        Button btnRemove = (Button) findViewById(R.id.btn_del_manage_person);
        // The user type is read again from preferences, defaulting to classmate. Only a creator
        // gets click listeners; everyone else sees rows without forward arrows and no remove
        // button.
        int userType = SPUtil.getInt(mContext, "sp_int_key_user_type", SPUtil.SP_VALUE_TYPE_CLASSMATE);
        if (userType == SPUtil.SP_VALUE_TYPE_CREATER) {
            ibwPost.setOnClickListener(this);
            ibwPermission.setOnClickListener(this);
            ibwStartTime.setOnClickListener(this);
            ibwEndTime.setOnClickListener(this);
            llContent.setOnClickListener(this);
            btnRemove.setOnClickListener(this);

        } else {
            btnRemove.setVisibility(View.GONE);
            ibwPost.setForward(false);
            ibwPermission.setForward(false);
            ibwStartTime.setForward(false);
            ibwEndTime.setForward(false);
            ItemBarWidget ibwContent = (ItemBarWidget) findViewById(R.id.ibw_content_manage_person);
            ibwContent.setForward(false);
        }
    }

    /**
     * 填充数据内容
     */
    private void fillData() {
        // An empty post name means the member holds no post. All post-only rows are then hidden,
        // and postPermission stays unset.
        mPost = (TbPost) getIntent().getSerializableExtra("ManageHomeActivity");
        ibwUser.setContent(mPost.getRealName());
        if (TextUtils.isEmpty(mPost.getPostName())) {
            ibwPost.setContent("无");
            ibwPermission.setVisibility(View.GONE);
            ibwStartTime.setVisibility(View.GONE);
            ibwEndTime.setVisibility(View.GONE);
            llContent.setVisibility(View.GONE);
        } else {
            postPermission = mPost.getPermission();
            //标记权限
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
            ibwPost.setContent(mPost.getPostName());
            ibwStartTime.setContent(mPost.getStartTime());
            ibwEndTime.setContent(mPost.getEndTime());
            tvContent.setText(mPost.getPostContent());
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibw_post_manage_person:
                // Opens the post picker, querying the class's posts first if they are not cached.
                getPostList();
                break;
            case R.id.ibw_permission_manage_person:
                Intent permissionIntent = new Intent(mContext, ManagePermissionsActivity.class);
                // Sends the current codes so the permission screen starts with matching boxes
                // ticked.
                permissionIntent.putExtra("ManagePermissionsActivity", postPermission);
                startActivityForResult(permissionIntent, REQUEST_CODE_PERMISSION);
                break;
            case R.id.ibw_start_time_manage_person:
                // Picking a date writes it into the row and reveals the save button; nothing is
                // stored until savePost.
                new DateDialog(mContext, new DateDialog.DateCallBack() {
                    @Override
                    public void onClick(String date) {
                        ibwStartTime.setContent(date);
                        iBtnSave.setVisibility(View.VISIBLE);
                    }
                }, "hid_hour_minute");
                break;
            case R.id.ibw_end_time_manage_person:
                new DateDialog(mContext, new DateDialog.DateCallBack() {
                    @Override
                    public void onClick(String date) {
                        ibwEndTime.setContent(date);
                        iBtnSave.setVisibility(View.VISIBLE);
                    }
                }, "hid_hour_minute");
                break;
            case R.id.ll_content_manage_person:
                Intent intent = new Intent(mContext, EditTextActivity.class);
                // The array holds a title, a limit value and the current text for the editor
                // screen; the edited text comes back under REQUEST_CODE_CONTENT.
                String[] array = new String[]{"职务内容", "100", tvContent.getText().toString()};
                intent.putExtra("EditTextActivity", array);
                startActivityForResult(intent, REQUEST_CODE_CONTENT);
                break;
            case R.id.btn_del_manage_person:
                new WarnDialog(mContext, new WarnDialog.OnOKClickListener() {
                    @Override
                    public void onClick() {
                        // The expel order is saved first. The member's data is deleted only from
                        // its success callback, so a failed save leaves every record untouched.
                        mLoadDialog.show("正在操作中...");
                        // 发出移出班级的指令（order_expel_class）
                        TbOrder order = new TbOrder();
                        order.setOrder("order_expel_class");
                        // Each order gets a fresh UUID-based id; the receiver is the member's user
                        // name.
                        order.setOrderId(SystemUtil.getIdByUUID());
                        order.setSender(mUser.getUsername());
                        order.setReceiver(mPost.getUserName());
                        order.save(mContext, new SaveListener() {
                            @Override
                            public void onSuccess() {
                                // 删除相关内容：Post、Integral、Vote
                                deleteData(mPost.getUserName());
                                mLoadDialog.dismiss("已发出通告");
                            }

                            @Override
                            public void onFailure(int i, String s) {
                                mLoadDialog.dismiss("操作失败");
                                showErrorLog(TAG, i, s);
                            }
                        });


                    }
                }).setMsg("确定要执行此操作？执行后，该同学将在下次登录时，自动退出此班！").show();
                break;
            case R.id.ibtn_right_top_bar:
                savePost();
                break;
            default:
                break;
        }
    }

    /**
     * Runs three Bmob queries in a chain, each started inside the previous success callback. It
     * blanks the name fields of the first TbPost held by userName, then batch-deletes TbIntegral
     * rows whose applicantId matches, then TbVote rows whose createrId matches. Only after the
     * vote query succeeds does it return RESULT_OK and finish. An error at any step is logged, and
     * the chain stops with the screen still open.
     */
    private void deleteData(String userName) {
        BmobQuery<TbPost> queryPost = new BmobQuery<>();
        queryPost.addWhereEqualTo("userName", userName);
        queryPost.findObjects(mContext, new FindListener<TbPost>() {
            @Override
            public void onSuccess(List<TbPost> list) {
                if (list != null && !list.isEmpty()) {
                    TbPost tbPost = list.get(0);
                    tbPost.setRealName("");
                    tbPost.setUserName("");
                    // A null listener means the update result is not awaited before the next query
                    // starts.
                    tbPost.update(mContext, tbPost.getObjectId(), null);
                }
                // 删除TbIntegral
                BmobQuery<TbIntegral> queryIntegral = new BmobQuery<>();
                queryIntegral.addWhereEqualTo("applicantId", userName);
                queryIntegral.findObjects(mContext, new FindListener<TbIntegral>() {
                    @Override
                    public void onSuccess(List<TbIntegral> list) {
                        if (list != null && !list.isEmpty()) {
                            List<BmobObject> listIntegral = new ArrayList<>();
                            listIntegral.addAll(list);
                            // Batch deletion goes through a BmobObject built with the table name,
                            // holding every matching row.
                            new BmobObject("TbIntegral").deleteBatch(mContext, listIntegral, null);
                        }
                        // 删除TbVote
                        BmobQuery<TbVote> queryVote = new BmobQuery<>();
                        queryVote.addWhereEqualTo("createrId", userName);
                        queryVote.findObjects(mContext, new FindListener<TbVote>() {
                            @Override
                            public void onSuccess(List<TbVote> list) {
                                if (list != null && !list.isEmpty()) {
                                    List<BmobObject> listVote = new ArrayList<BmobObject>();
                                    listVote.addAll(list);
                                    new BmobObject("TbVote").deleteBatch(mContext, listVote, null);
                                }
                                // 删除用户后，默认执行刷新
                                setResult(RESULT_OK);
                                finish();
                            }

                            @Override
                            public void onError(int i, String s) {
                                showErrorLog(TAG, i, s);
                            }
                        });
                    }

                    @Override
                    public void onError(int i, String s) {
                        showErrorLog(TAG, i, s);
                    }
                });
            }

            @Override
            public void onError(int i, String s) {
                showErrorLog(TAG, i, s);
            }
        });
    }

    /**
     * 保存职位
     */
    private void savePost() {
        // Builds a new TbPost carrying only the fields to write, then updates it by objectId. By
        // default it targets the member's original post record.
        TbPost tbPost = new TbPost();
        String objectId = mPost.getObjectId();
        // Choosing "none" skips all post fields and only blanks the holder names, which removes
        // the member from the original post.
        if (!"无".equals(ibwPost.getContent())) {
            // 判断选择的时间段是否正确
            if (!(TextUtils.isEmpty(ibwEndTime.getContent()) || TextUtils.isEmpty(ibwStartTime.getContent()))
                    && TimeUtil.isLeftBig(ibwStartTime.getContent(), ibwEndTime.getContent())) {
                ToastUtil.showShort(mContext, "两次时间不正确");
                return;
            }
            tbPost.setRealName(mPost.getRealName());
            tbPost.setUserName(mPost.getUserName());
            // A changed post name retargets the update to the picked post's record, so the member
            // moves there. isPostChange later triggers blanking the original record.
            if (!ibwPost.getContent().equals(mPost.getPostName())) {
                isPostChange = true;
                tbPost.setPostName(postList.get(mPosition).getPostName());
                objectId = postList.get(mPosition).getObjectId();
            }
            tbPost.setStartTime(ibwStartTime.getContent());
            tbPost.setEndTime(ibwEndTime.getContent());
            tbPost.setPermission(postPermission);
            tbPost.setPostContent(tvContent.getText().toString());
        } else {
            tbPost.setUserName("");
            tbPost.setRealName("");
        }
        // 更新tb_post
        mLoadDialog.show("修改中...");
        // Copied into a final local so the callback can use it as the notification's event id.
        final String finalObjectId = objectId;
        tbPost.update(mContext, objectId, new UpdateListener() {
            @Override
            public void onSuccess() {
                // 发出"职位内容已被修改"的TbNotify
                TbNotify tbNotify = new TbNotify();
                tbNotify.setNotifyId(SystemUtil.getIdByUUID());
                tbNotify.setContent("职位内容已被修改，权限将在下次登录时生效");
                tbNotify.setType("职位改变");
                tbNotify.setSender(mUser.getRealName());
                tbNotify.setSenderId(mUser.getUsername());
                tbNotify.setReceiverId(mPost.getUserName());
                tbNotify.setReceiver(mPost.getRealName());
                tbNotify.setiClassId(mUser.getiClassId());
                tbNotify.setEventId(finalObjectId);
                tbNotify.save(mContext, new SaveListener() {
                    @Override
                    public void onSuccess() {
                        iBtnSave.setVisibility(View.INVISIBLE);
                        // 若动了原职务，清空原职务的成员数据
                        if (isPostChange && !TextUtils.isEmpty(mPost.getObjectId())) {
                            TbPost tbPost = new TbPost();
                            tbPost.setUserName("");
                            tbPost.setRealName("");
                            tbPost.update(mContext, mPost.getObjectId(), new UpdateListener() {
                                @Override
                                public void onSuccess() {
                                    mLoadDialog.dismiss("保存成功");
                                    setResult(RESULT_OK);
                                    finish();
                                }

                                @Override
                                public void onFailure(int i, String s) {
                                    showErrorLog(TAG, i, s);
                                    mLoadDialog.dismiss("修改失败");
                                }
                            });
                        } else {
                            mLoadDialog.dismiss("保存成功");
                            setResult(RESULT_OK);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        // A failed notification save closes the dialog but keeps the screen open,
                        // although the post update already succeeded.
                        mLoadDialog.dismiss();
                        showErrorLog(TAG, i, s);
                    }
                });
            }

            @Override
            public void onFailure(int i, String s) {
                showErrorLog(TAG, i, s);
                mLoadDialog.dismiss("修改失败");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results are ignored, so the fields keep their previous values.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PERMISSION:
                    // Index 0 holds the codes and index 1 the label text. The label and save
                    // button change only when the codes differ from postPermission.
                    String[] array = data.getStringArrayExtra("ManagePermissionsActivity");
                    if (!postPermission.equals(array[0])) {
                        postPermission = array[0];
                        ibwPermission.setContent(array[1]);
                        iBtnSave.setVisibility(View.VISIBLE);
                    }
                    break;
                case REQUEST_CODE_CONTENT:
                    String text = data.getStringExtra("EditTextActivity");
                    tvContent.setText(text);
                    iBtnSave.setVisibility(View.VISIBLE);
                    break;
                case REQUEST_CODE_POST:
                    // The picker position counts the "none" entry at 0, so subtracting 1 indexes
                    // postList. Position 3 gives index 2; position 0, or a missing extra
                    // defaulting to 0, gives -1, meaning no post.
                    mPosition = data.getIntExtra("CommonListActivity", 0) - 1;
                    if (mPosition == -1) {
                        ibwPost.setContent("无");
                        ibwPermission.setVisibility(View.GONE);
                        llContent.setVisibility(View.GONE);
                        ibwEndTime.setVisibility(View.GONE);
                        ibwStartTime.setVisibility(View.GONE);
                    } else {
                        ibwPost.setContent(postList.get(mPosition).getPostName());
                        ibwStartTime.setVisibility(View.VISIBLE);
                        ibwEndTime.setVisibility(View.VISIBLE);
                        ibwPermission.setVisibility(View.VISIBLE);
                        llContent.setVisibility(View.VISIBLE);
                        ibwStartTime.setContent(postList.get(mPosition).getStartTime());
                        ibwEndTime.setContent(postList.get(mPosition).getEndTime());
                        tvContent.setText(postList.get(mPosition).getPostContent());
                        // The label is cleared before the picked post's permission labels are
                        // appended.
                        ibwPermission.setContent("");
                        // 检查岗位权限
                        postPermission = postList.get(mPosition).getPermission();
                        //标记权限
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
                    // Reached for both "none" and a real post, so the save button appears after
                    // any pick.
                    iBtnSave.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 查询当前班的所有job
     */
    public void getPostList() {
        // A cached list goes straight to the picker, serialised to JSON as the second array
        // element.
        if (postList != null) {
            String[] array = new String[]{"选择职位", gson.toJson(postStrList)};
            Intent intent = new Intent(mContext, CommonListActivity.class);
            intent.putExtra("CommonListActivity", array);
            startActivityForResult(intent, REQUEST_CODE_POST);
        } else {
            mLoadDialog.show("获取同学列表中...");
            BmobQuery<TbPost> query = new BmobQuery<>();
            // Fetches every TbPost whose iClassId matches the current user's class.
            query.addWhereEqualTo("iClassId", mUser.getiClassId());
            query.findObjects(mContext, new FindListener<TbPost>() {
                @Override
                public void onSuccess(List<TbPost> list) {
                    // Cached even when empty, so later clicks skip the query.
                    postList = list;
                    if (list != null && !list.isEmpty()) {
                        // "none" goes first so picker positions stay one ahead of postList
                        // indexes.
                        postStrList.add("无");
                        for (TbPost tbPost : list) {
                            String str = tbPost.getPostName();
                            // Each entry is the post name followed by its holder's real name in
                            // parentheses, or by the vacancy text if nobody holds it.
                            if (!TextUtils.isEmpty(tbPost.getRealName())) {
                                str += "(" + tbPost.getRealName() + ")";
                            } else {
                                str += "(无人担任)";
                            }
                            postStrList.add(str);
                        }
                        String[] array = new String[]{"选择职位", gson.toJson(postStrList)};
                        Intent intent = new Intent(mContext, CommonListActivity.class);
                        intent.putExtra("CommonListActivity", array);
                        startActivityForResult(intent, REQUEST_CODE_POST);
                        mLoadDialog.dismiss();
                    } else {
                        // With no posts returned, the dialog is closed and no picker is opened.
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
