/*
 * Lists the signed-in user's notifications from Bmob, newest created first, LIMIT at a time. It
 * ORs three conditions: sent to the user's class, sent to the user, or sent by the system sender
 * id. A broadcast receiver registered in onCreate and unregistered in onDestroy puts notifications
 * pushed under the "MainFragment" action at the top of the list. Tapping a row branches on its
 * type string: some types open a screen at once, while others first fetch the referenced record by
 * eventId behind a load dialog. Users whose permission string contains "4" also get an add button.
 */
package com.valravia.view.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.valravia.R;
import com.valravia.adapter.CommonAdapter;
import com.valravia.adapter.ViewHolder;
import com.valravia.domain.TbAccount;
import com.valravia.domain.TbNotify;
import com.valravia.domain.TbSeatwork;
import com.valravia.domain.TbVote;
import com.valravia.utils.ToastUtil;
import com.valravia.utils.WidgetUtil;
import com.valravia.view.BaseActivity;
import com.valravia.view.account.AccountDetailActivity;
import com.valravia.view.integral.IntegralApplyListActivity;
import com.valravia.view.manage.ManageHomeActivity;
import com.valravia.view.seatwork.SeatworkDetailActivity;
import com.valravia.view.vote.VoteDetailActivity;
import com.valravia.widget.TopBarWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知界面
 */
public class NotifyActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final int                    LIMIT   = 10;
    private static String       TAG = "NotifyActivity";
    private List<TbNotify>      mDatas  = new ArrayList<>();
    private CommonAdapter<TbNotify> mAdapter;
    private SwipeRefreshLayout      refreshLayout;
    /**
     * Set when a page returns fewer than LIMIT rows. refreshData then sends no query until a
     * refresh clears it.
     */
    private boolean isGetNotifyOver = false;
    /**
     * Server offset of the next page. It grows by LIMIT per loaded page and by one for each
     * broadcast-inserted row.
     */
    private int skip = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify);

        // The same string is the action filtered on here and the extra key read in onReceive.
        IntentFilter intentFilter = new IntentFilter("MainFragment");
        this.registerReceiver(receiver, intentFilter);

        initView();
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The pushed notification arrives as a Serializable extra under the "MainFragment"
            // key.
            TbNotify tbNotify = (TbNotify) intent.getSerializableExtra("MainFragment");
            // addDataFirst puts the notification at the top, matching the descending createdAt
            // order.
            mAdapter.addDataFirst(tbNotify);
            // The new row also sits at index 0 on the server, pushing earlier rows down by one.
            // After 10 loaded rows and one push, the next page starts at 11, not 10, so row 10 is
            // not shown twice.
            skip++;
        }
    };

    /**
     * @description 初始化
     */
    private void initView() {
        //top bar widget
        TopBarWidget topBarWidget = (TopBarWidget) findViewById(R.id.tbw_notify);
        topBarWidget.setBackButton(this);

        // A plain substring check on the permission string. Without a "4", no add button is set
        // up.
        if(mPermission.contains("4")) {
            topBarWidget.getRightButton(R.drawable.add).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mContext, NotifyAddActivity.class));
                }
            });
        }

        //适配器
        mAdapter = new CommonAdapter<TbNotify>(mContext, mDatas, R.layout.lv_item_notify) {
            @Override
            public void convert(ViewHolder helper, TbNotify item) {
                TextView tvType = helper.getView(R.id.tv_type_notify);
                String content = item.getContent();

                // For a yyyy-MM-dd HH:mm:ss createdAt, characters 5 to 15 give "MM-dd HH:mm".
                helper.setText(R.id.tv_time_notify, item.getCreatedAt().substring(5,16));
                helper.setText(R.id.tv_content_notify, content);
                tvType.setText(item.getType());

                TextView tvSender = helper.getView(R.id.tv_sender_notify);
                // The type color is set on every bind, whatever the branch below.
                tvType.setTextColor(Color.rgb(30, 189, 146));
                // Both branches set the visibility of the sender and forward views, so a row's
                // state never depends on what its view showed before. System notifications hide
                // both.
                if(!"系统通知".equals(item.getType())) {
                    tvSender.setText("发送人：" + item.getSender());
                    tvSender.setVisibility(View.VISIBLE);
                    helper.getView(R.id.iv_forward_notify).setVisibility(View.VISIBLE);
                } else {
                    tvSender.setVisibility(View.GONE);
                    helper.getView(R.id.iv_forward_notify).setVisibility(View.GONE);
                }
            }
        };

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_notify);
        ListView lvNotify = (ListView) findViewById(R.id.lv_notify);
        lvNotify.setAdapter(mAdapter);
        ((BaseActivity) mContext).setLVEmptyView(lvNotify, "没有通知");
        lvNotify.setOnItemClickListener(this);
        // Reaching the bottom loads the next page, or only stops the spinner once all rows are
        // loaded.
        new WidgetUtil().setListViewScrollBottomListener(lvNotify, new WidgetUtil.ListViewScrollBottomListener() {
            @Override
            public void scrollBottom() {
                refreshData();
            }
        });

        refreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light
        );
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the offset, the end flag and the shown rows before reloading, so the
                // first page is not appended to stale rows.
                skip = 0;
                isGetNotifyOver = false;
                mDatas.clear();
                mAdapter.notifyDataSetChanged();
                refreshData();
            }
        });
        //请求开始刷新
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                refreshData();
            }
        });
    }

    /**
     * @description 刷新数据
     */
    private void refreshData() {
        // Without a class id nothing is queried, not even the user's own or system notifications.
        if(TextUtils.isEmpty(mUser.getiClassId())) {
            refreshLayout.setRefreshing(false);
        } else if(isGetNotifyOver) {
            refreshLayout.setRefreshing(false);
        } else {
            //发给班级的通知
            BmobQuery<TbNotify> classQuery = new BmobQuery<>();
            // Class notifications store the class id in receiverId, and personal ones (next query)
            // store the username there.
            classQuery.addWhereEqualTo("receiverId", mUser.getiClassId());

            //自己的通知
            BmobQuery<TbNotify> userQuery = new BmobQuery<>();
            userQuery.addWhereEqualTo("receiverId", mUser.getUsername());

            //系统发送的通知
            BmobQuery<TbNotify> systemQuery = new BmobQuery<>();
            // System notifications are matched by this fixed senderId instead of by receiver.
            systemQuery.addWhereEqualTo("senderId", "valraVia");

            List<BmobQuery<TbNotify>> params = new ArrayList<>();
            params.add(classQuery);
            params.add(userQuery);
            params.add(systemQuery);

            BmobQuery<TbNotify> query = new BmobQuery<>();
            query.setLimit(LIMIT);
            query.setSkip(skip);
            // A row is returned if any one of the three sub-queries matches it.
            query.or(params);
            query.order("-createdAt");
            query.findObjects(mContext, new FindListener<TbNotify>() {
                @Override
                public void onSuccess(List<TbNotify> list) {
                    // 25 notifications load as 10, 10 and 5 rows. The third page sets the flag,
                    // and skip reaches 30.
                    if(list.size() < LIMIT) isGetNotifyOver = true;
                    mAdapter.addDatas(list);
                    skip += LIMIT;
                    refreshLayout.setRefreshing(false);
                }

                @Override
                public void onError(int i, String s) {
                    // Stops the spinner and tells the user, leaving skip unchanged so the same
                    // page is requested next time.
                    refreshLayout.setRefreshing(false);
                    ToastUtil.showMiddle(mContext, "获取数据失败");
                    showErrorLog(TAG, i ,s);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so the receiver is not left registered after
        // the activity is gone.
        unregisterReceiver(receiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TbNotify item = mDatas.get(position);
        // The string cases are matched exactly. A type with no case does nothing on tap.
        switch (item.getType()) {
            // System notifications have no target screen, matching the forward arrow hidden for
            // them in convert.
            case "系统通知":
                break;
            case "申请积分":
                startActivity(new Intent(mContext, IntegralApplyListActivity.class));
                break;
            // Opens the same list as "申请积分" but adds a true boolean extra under
            // "IntegralHomeActivity".
            case "积分申请":
                Intent listIntent = new Intent(mContext, IntegralApplyListActivity.class);
                listIntent.putExtra("IntegralHomeActivity", true);
                startActivity(listIntent);
                break;
            case "职位改变":
                startActivity(new Intent(mContext, ManageHomeActivity.class));
                break;
            case "班费":
                // The dialog is shown before the asynchronous lookup. Both callbacks dismiss it,
                // the empty case with a message.
                mLoadDialog.show("获取详情中...");
                String accountId = item.getEventId();
                BmobQuery<TbAccount> accountQuery = new BmobQuery<>();
                // eventId of a class-fee notification is used to look up the matching TbAccount
                // row.
                accountQuery.addWhereEqualTo("accountId", accountId);
                accountQuery.findObjects(mContext, new FindListener<TbAccount>() {
                    @Override
                    public void onSuccess(List<TbAccount> list) {
                        // No matching record is treated as a deleted bill, so no detail screen
                        // opens.
                        if(list == null || list.isEmpty()) {
                            mLoadDialog.dismiss("该账单已被删除");
                            return;
                        }
                        mLoadDialog.dismiss();
                        Intent intent = new Intent(mContext, AccountDetailActivity.class);
                        // Only the first match is passed on, under the "AccountHomeActivity" key.
                        intent.putExtra("AccountHomeActivity", list.get(0));
                        startActivity(intent);
                    }

                    @Override
                    public void onError(int i, String s) {
                        showErrorLog(TAG, i ,s);
                        mLoadDialog.dismiss("网络异常");
                    }
                });
                break;
            case "投票":
                mLoadDialog.show("获取详情中...");
                String voteId = item.getEventId();
                BmobQuery<TbVote> voteQuery = new BmobQuery<>();
                // eventId is matched against voteId, and an empty result is reported as a deleted
                // vote.
                voteQuery.addWhereEqualTo("voteId", voteId);
                voteQuery.findObjects(mContext, new FindListener<TbVote>() {
                    @Override
                    public void onSuccess(List<TbVote> list) {
                        if(list == null || list.isEmpty()) {
                            mLoadDialog.dismiss("该投票已被删除");
                            return;
                        }
                        mLoadDialog.dismiss();
                        Intent intent = new Intent(mContext, VoteDetailActivity.class);
                        intent.putExtra("VoteActivity", list.get(0));
                        startActivity(intent);
                    }

                    @Override
                    public void onError(int i, String s) {
                        showErrorLog(TAG, i, s);
                        mLoadDialog.dismiss("网络异常");
                    }
                });
                break;
            case "管理员通知":
                // Admin notifications need no lookup, because the notification item itself is
                // passed to the detail screen.
                Intent intent = new Intent(mContext, NotifyDetailActivity.class);
                intent.putExtra("NotifyDetailActivity", item);
                startActivity(intent);
                break;
            case "作业":
                mLoadDialog.show("获取详情中...");
                String seatworkId = item.getEventId();
                BmobQuery<TbSeatwork> seatworkBmobQuery = new BmobQuery<>();
                // eventId is matched against seatworkId. Unlike the other lookups, an empty result
                // shows the same message as a network error.
                seatworkBmobQuery.addWhereEqualTo("seatworkId", seatworkId);
                seatworkBmobQuery.findObjects(mContext, new FindListener<TbSeatwork>() {
                    @Override
                    public void onSuccess(List<TbSeatwork> list) {
                        if(list == null || list.isEmpty()) {
                            mLoadDialog.dismiss("网络异常");
                            return;
                        }
                        mLoadDialog.dismiss();
                        Intent intent = new Intent(mContext, SeatworkDetailActivity.class);
                        intent.putExtra("SeatworkActivity", list.get(0));
                        startActivity(intent);
                    }

                    @Override
                    public void onError(int i, String s) {
                        showErrorLog(TAG, i, s);
                        mLoadDialog.dismiss("网络异常");
                    }
                });
                break;
        }
    }
}
