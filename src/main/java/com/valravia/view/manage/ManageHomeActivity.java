/*
 * Shows a class summary and a member list, and for the class creator adds a menu leading to
 * ManagePostActivity, ManageConditionActivity and a class transfer. refreshData runs two
 * independent Bmob queries keyed on the user's class id. One fills the summary and member count;
 * the other loads posts and, for a creator, all classmates, which dealData merges into mDatas for
 * the adapter. Tapping a row opens ManagePersonActivity, and an OK result from it triggers a
 * reload. A transfer goes getUserList, CommonListActivity, onActivityResult, transferClass, and
 * relies on mUsers and uList sharing index order.
 */
package com.valravia.view.manage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.valravia.R;
import com.valravia.adapter.CommonAdapter;
import com.valravia.adapter.ViewHolder;
import com.valravia.dialog.WarnDialog;
import com.valravia.domain.TbClass;
import com.valravia.domain.TbNotify;
import com.valravia.domain.TbPost;
import com.valravia.domain.TbUser;
import com.valravia.utils.PWMenu;
import com.valravia.utils.SPUtil;
import com.valravia.utils.SystemUtil;
import com.valravia.utils.ToastUtil;
import com.valravia.view.BaseActivity;
import com.valravia.view.common.CommonListActivity;
import com.valravia.widget.TopBarWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 【管理首页】
 */
public class ManageHomeActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "ManageHomeActivity";
    /**
     * Request codes that onActivityResult uses to tell the person detail page apart from the
     * transfer picker.
     */
    private static final int REQUEST_CODE_DETAIL = 0, REQUEST_CODE_TRANSFER = 1;
    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static ManageHomeActivity instance;

    private SwipeRefreshLayout refreshLayout;
    private LinearLayout llInfo;
    private TextView tvClass, tvGrade, tvTime, tvCount, tvCreater, tvUniversity;
    private CommonAdapter<TbPost> mAdapter;
    /**
     * mDatas backs mAdapter directly; dealData clears and refills it in place and then notifies
     * the adapter.
     */
    private List<TbPost> mDatas = new ArrayList<>();
    /**
     * Classmates other than the current user, loaded by getUserList; its order matches uList, so
     * one list position picks the same person in both.
     */
    private List<TbUser> mUsers;
    /**
     * Picker labels in the form realName(username), built in the same pass that trims mUsers.
     */
    private List<String> uList = new ArrayList<>();

    /**
     * Class record from the latest refresh, handed to ManageClassActivity when the summary block
     * is tapped.
     */
    private TbClass tbClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_home);
        instance = this;

        initView();
    }

    public void refreshData() {
        // Without a class id there is nothing to load, so only the spinner is stopped.
        if (TextUtils.isEmpty(mUser.getiClassId())) {
            refreshLayout.setRefreshing(false);
        } else {
            // This summary query and the post query below run independently; only the post branch
            // turns the refresh spinner off.
            BmobQuery<TbClass> classQuery = new BmobQuery<>();
            classQuery.addWhereEqualTo("classId", mUser.getiClassId());
            classQuery.findObjects(mContext, new FindListener<TbClass>() {
                @Override
                public void onSuccess(List<TbClass> list) {
                    if (list != null && !list.isEmpty()) {
                        tbClass = list.get(0);
                        tvClass.setText(tbClass.getClassName());
                        tvGrade.setText(tbClass.getEntryYear() + " 级");
                        // Keeps the first ten characters of the creation timestamp, which is the
                        // date part when it starts with yyyy-MM-dd.
                        tvTime.setText(tbClass.getCreatedAt().substring(0, 10));
                        tvCreater.setText(tbClass.getCreater());
                        tvUniversity.setText(tbClass.getUniversity());
                        BmobQuery<TbUser> query = new BmobQuery<TbUser>();
                        query.addWhereEqualTo("iClassId", mUser.getiClassId());
                        // The member count is a second query nested in the first; the summary
                        // block becomes visible whether counting succeeds or fails, and only after
                        // tbClass has been set.
                        query.count(mContext, TbUser.class, new CountListener() {

                            @Override
                            public void onSuccess(int i) {
                                tbClass.setTmpCount(i);
                                tvCount.setText(i + " 人");
                                llInfo.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onFailure(int i, String s) {
                                showErrorLog(TAG, i, s);
                                llInfo.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }

                @Override
                public void onError(int i, String s) {
                    showErrorLog(TAG, i, s);
                }
            });
            BmobQuery<TbPost> query = new BmobQuery<>();
            query.addWhereEqualTo("iClassId", mUser.getiClassId());
            query.findObjects(mContext, new FindListener<TbPost>() {
                @Override
                public void onSuccess(final List<TbPost> postList) {
                    // Only a creator loads the full classmate list, so that members without a post
                    // can be listed; other users see just the posts.
                    if (mUserType == SPUtil.SP_VALUE_TYPE_CREATER) {
                        BmobQuery<TbUser> userQuery = new BmobQuery<>();
                        userQuery.addWhereEqualTo("iClassId", mUser.getiClassId());
                        userQuery.findObjects(mContext, new FindListener<TbUser>() {
                            @Override
                            public void onSuccess(List<TbUser> list) {
                                // If no users come back, mDatas keeps its previous contents and
                                // only the spinner stops.
                                if (list != null && !list.isEmpty()) {
                                    dealData(list, postList);
                                    refreshLayout.setRefreshing(false);
                                } else {
                                    refreshLayout.setRefreshing(false);
                                }
                            }

                            @Override
                            public void onError(int i, String s) {
                                showErrorLog(TAG, i, s);
                                refreshLayout.setRefreshing(false);
                                ToastUtil.showMiddle(mContext, "获取数据失败...");
                            }
                        });
                    } else {
                        dealData(null, postList);
                        refreshLayout.setRefreshing(false);
                    }
                }

                @Override
                public void onError(int i, String s) {
                    showErrorLog(TAG, i, s);
                    refreshLayout.setRefreshing(false);
                    ToastUtil.showMiddle(mContext, "获取数据失败...");
                }
            });
        }
    }

    /**
     * Rebuilds mDatas from the posts that have a non-empty real name. When users is given, it then
     * adds a placeholder with an empty post name for each other classmate who holds no post. For
     * example, users me, B and C with one post held by B give [B's post, C placeholder]. The
     * current user is skipped, and the adapter shows the empty post name with its unassigned
     * label.
     */
    private void dealData(List<TbUser> users, List<TbPost> postList) {
        // A null or empty list is replaced by an empty one, so the loops below need no null check.
        if (postList == null || postList.isEmpty()) {
            postList = new ArrayList<>();
        }
        mDatas.clear();
        for (TbPost item : postList) {
            if (!TextUtils.isEmpty(item.getRealName())) {
                mDatas.add(item);
            }
        }
        boolean isExistPost;
        if (users != null) {
            for (TbUser user : users) {
                if (!user.getUsername().equals(mUser.getUsername())) {
                    isExistPost = false;
                    // Matching compares usernames against every post, including posts dropped
                    // above for lacking a real name.
                    for (TbPost post : postList) {
                        if (user.getUsername().equals(post.getUserName())) {
                            isExistPost = true;
                        }
                    }
                    Log.i(TAG, "----------->>>>isExistPost:" + isExistPost);
                    if (!isExistPost) {
                        TbPost item = new TbPost();
                        item.setUserName(user.getUsername());
                        item.setRealName(user.getRealName());
                        item.setPostName("");
                        mDatas.add(item);
                        Log.i(TAG, "----------->>>>mDatas:" + mDatas);

                    }
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private void initView() {
        TopBarWidget topBarWidget = (TopBarWidget) findViewById(R.id.tbw_manage_home);
        topBarWidget.setBackButton(this);
        // Only the creator gets the top-bar menu button, and onClick routes it to menuClick by the
        // button's id.
        if (mUserType == SPUtil.SP_VALUE_TYPE_CREATER) {
            ImageButton iBtnMenu = topBarWidget.getRightButton(R.drawable.chat_menu);
            iBtnMenu.setOnClickListener(this);
        }

        tvClass = (TextView) findViewById(R.id.tv_class_manage_home);
        tvGrade = (TextView) findViewById(R.id.tv_grade_manage_home);
        tvTime = (TextView) findViewById(R.id.tv_time_manage_home);
        tvCount = (TextView) findViewById(R.id.tv_count_manage_home);
        tvCreater = (TextView) findViewById(R.id.tv_creater_manage_home);
        tvUniversity = (TextView) findViewById(R.id.tv_university_manage_home);

        llInfo = (LinearLayout) findViewById(R.id.ll_class_info_manage_home);
        llInfo.setOnClickListener(this);

        mAdapter = new CommonAdapter<TbPost>(mContext, mDatas, R.layout.lv_item_manage) {
            @Override
            public void convert(ViewHolder helper, TbPost item) {
                helper.setText(R.id.tv_real_name_lv_item_manage, item.getRealName());
                if (TextUtils.isEmpty(item.getPostName())) {
                    helper.setText(R.id.tv_duty_lv_item_manage, "未任职");
                } else {
                    helper.setText(R.id.tv_duty_lv_item_manage, item.getPostName());
                }
            }
        };
        ListView listView = (ListView) findViewById(R.id.lv_manage_home);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, ManagePersonActivity.class);
                // The row's TbPost, whether real or a placeholder, is passed as an extra under
                // this class's TAG.
                intent.putExtra(TAG, mDatas.get(position));
                startActivityForResult(intent, REQUEST_CODE_DETAIL);
            }
        });
        // The empty-list text depends on the role, since creators and others get differently
        // filled lists from dealData.
        if (mUserType == SPUtil.SP_VALUE_TYPE_CREATER) {
            setLVEmptyView(listView, "没有班级同学");
        } else {
            setLVEmptyView(listView, "没有班委信息");
        }

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_manage_home);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        // Posting to the view's queue shows the spinner and starts the first load after the layout
        // has been attached.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                refreshData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ll_class_info_manage_home:
                intent = new Intent(mContext, ManageClassActivity.class);
                // llInfo is made visible only after tbClass is assigned, so a tap here carries the
                // loaded class.
                intent.putExtra(TAG, tbClass);
                startActivity(intent);
                break;
            case R.id.ibtn_right_top_bar:
                menuClick(v);
                break;
        }
    }

    private void menuClick(View v) {
        // Positions in this list decide the target in the click handler: 0 opens
        // ManagePostActivity, 1 opens ManageConditionActivity and 2 starts the transfer through
        // getUserList.
        final List<String> list = new ArrayList<>();
        list.add("职位管理");
        list.add("入班条件");
        list.add("转让班级");
        CommonAdapter<String> adapter = new CommonAdapter<String>(mContext, list, R.layout.lv_item_pw_menu) {
            @Override
            public void convert(ViewHolder helper, String item) {
                helper.setText(R.id.tv_item_pw_menu, item);
            }
        };
        final PWMenu pwMenu = new PWMenu(mContext, adapter);
        pwMenu.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pwMenu.dismiss();
                Intent intent;
                switch (position) {
                    case 0:
                        intent = new Intent(mContext, ManagePostActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        intent = new Intent(mContext, ManageConditionActivity.class);
                        startActivity(intent);
                        break;
                    case 2:
                        getUserList();
                        break;
                }
            }
        });
        pwMenu.show(v, 4);
    }

    /**
     * Reuses mUsers once it is loaded. Otherwise it queries the classmates, builds uList labels
     * for everyone except the current user and removes that user from mUsers. Both lists then hold
     * the same people in the same order before CommonListActivity opens for a choice.
     */
    public void getUserList() {
        if (mUsers != null) {
            String[] datas = new String[2];
            datas[0] = "选择转让对象";
            datas[1] = gson.toJson(uList);
            Intent intent = new Intent(mContext, CommonListActivity.class);
            intent.putExtra("CommonListActivity", datas);
            startActivityForResult(intent, REQUEST_CODE_TRANSFER);
        } else {
            mLoadDialog.show("获取同学列表中...");
            BmobQuery<TbUser> query = new BmobQuery<TbUser>();
            query.addWhereEqualTo("iClassId", mUser.getiClassId());
            query.findObjects(mContext, new FindListener<TbUser>() {
                @Override
                public void onSuccess(List<TbUser> list) {
                    // mUsers is assigned before filtering, so once a non-null list arrives, later
                    // calls take the cached branch and skip the query.
                    mUsers = list;
                    if (list != null && !list.isEmpty()) {
                        TbUser currentUser = null;
                        // 设置用户列表
                        for (TbUser item : list) {
                            if (item.getUsername().equals(mUser.getUsername())) {
                                currentUser = item;
                            } else {
                                uList.add(new StringBuilder(item.getRealName()).append("(").append(item.getUsername()).append(")").toString());
                            }
                        }
                        // The current user is removed after the loop, because removing during the
                        // for-each would throw a ConcurrentModificationException.
                        if (currentUser != null) {
                            mUsers.remove(currentUser);
                        }
                        String[] datas = new String[2];
                        datas[0] = "选择转让对象";
                        datas[1] = gson.toJson(uList);
                        Intent intent = new Intent(mContext, CommonListActivity.class);
                        intent.putExtra("CommonListActivity", datas);
                        startActivityForResult(intent, REQUEST_CODE_TRANSFER);
                        mLoadDialog.dismiss();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            final int position;
            switch (requestCode) {
                case REQUEST_CODE_DETAIL:
                    refreshData();
                    break;
                case REQUEST_CODE_TRANSFER:
                    // CommonListActivity returns the chosen index under its own name; -1 is the
                    // default when no index is present, and then nothing is transferred.
                    position = data.getIntExtra("CommonListActivity", -1);
                    if (position != -1) {
                        transferClass(position);
                    }
                    break;
            }
        }
    }

    /**
     * Asks for confirmation first. On OK it re-fetches the class by class id, then updates a fresh
     * TbClass that carries only the new creator id and name against the found row's objectId.
     * position indexes mUsers, which getUserList aligned with the labels shown in the picker.
     */
    private void transferClass(final int position) {
        WarnDialog warnDialog = new WarnDialog(mContext, new WarnDialog.OnOKClickListener() {
            @Override
            public void onClick() {
                mLoadDialog.show("转让中...");
                BmobQuery<TbClass> query = new BmobQuery<>();
                query.addWhereEqualTo("classId", mUser.getiClassId());
                query.findObjects(mContext, new FindListener<TbClass>() {
                    @Override
                    public void onSuccess(List<TbClass> list) {
                        if (list != null && !list.isEmpty()) {
                            TbClass c = new TbClass();
                            c.setCreaterId(mUsers.get(position).getUsername());
                            c.setCreater(mUsers.get(position).getRealName());
                            c.update(mContext, list.get(0).getObjectId(), new UpdateListener() {
                                @Override
                                public void onSuccess() {
                                    // Once the update succeeds, a system notice addressed to the
                                    // class id is saved without waiting for its result.
                                    TbNotify notify = new TbNotify();
                                    notify.setiClassId(mUser.getiClassId());
                                    notify.setNotifyId(SystemUtil.getIdByUUID());
                                    notify.setReceiverId(mUser.getiClassId());
                                    notify.setType("系统通知");
                                    notify.setContent("班级创建者更改为：" + mUsers.get(position).getRealName());
                                    notify.setSender(mUser.getRealName());
                                    notify.setSenderId(mUser.getUsername());
                                    notify.save(mContext);

                                    mLoadDialog.dismiss("转让成功");
                                    // The stored user type is set to classmate and the page is
                                    // closed, since this user no longer created the class.
                                    SPUtil.setInt(mContext, "sp_int_key_user_type", SPUtil.SP_VALUE_TYPE_CLASSMATE);
                                    finish();
                                }

                                @Override
                                public void onFailure(int i, String s) {
                                    mLoadDialog.dismiss("转让失败");
                                    showErrorLog(TAG, i, s);
                                }
                            });
                        } else {
                            mLoadDialog.dismiss("转让失败");
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        mLoadDialog.dismiss("转让失败");
                        showErrorLog(TAG, i, s);
                    }
                });
            }
        });
        // The confirmation message names the chosen classmate, taken from mUsers at the picked
        // position.
        warnDialog.setMsg("确定要转让班级给【" + mUsers.get(position).getRealName() + "】？").show();
    }
}
