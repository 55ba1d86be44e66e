/*
 * Shows a grid of nine feature shortcuts and, beneath it, a list of notifications for the
 * signed-in user, loaded from the Bmob backend a page at a time and newest first. onCreate
 * registers a broadcast receiver, and onDestroy unregisters it. onCreateView fills the grid data,
 * asks for the first page and then builds both adapters. Later pages are requested when the list
 * is scrolled to its bottom, and broadcast notifications are put at the top. The list mNotifies,
 * the offset skip and two flags are shared by the receiver, the paging query and onStart, which
 * resets them when the user has no class.
 */
package com.valravia.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.valravia.domain.TbUser;
import com.valravia.domain.TbVote;
import com.valravia.utils.WidgetUtil;
import com.valravia.view.account.AccountDetailActivity;
import com.valravia.view.account.AccountHomeActivity;
import com.valravia.view.alumni.AlumniHomeActivity;
import com.valravia.view.integral.IntegralApplyListActivity;
import com.valravia.view.integral.IntegralHomeActivity;
import com.valravia.view.join.SearchClassActivity;
import com.valravia.view.manage.ManageHomeActivity;
import com.valravia.view.note.NoteHomeActivity;
import com.valravia.view.notify.NotifyActivity;
import com.valravia.view.notify.NotifyDetailActivity;
import com.valravia.view.seatwork.SeatworkActivity;
import com.valravia.view.seatwork.SeatworkDetailActivity;
import com.valravia.view.vote.VoteActivity;
import com.valravia.view.vote.VoteDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = "MainFragment";
    /**
     * Page size for each notification query, and also the test for the last page: a page with
     * fewer rows than this ends paging.
     */
    private static final int LIMIT = 10;
    private static final String VALUE_VOTE = "班级投票";
    private static final String VALUE_SEATWORK = "课堂作业";
    private static final String VALUE_ACCOUNT = "班费管理";
    private static final String VALUE_ALUMNI = "同学录";
    private static final String VALUE_SEARCH = "搜索班级";
    private static final String VALUE_INTEGRAL = "积分榜";
    private static final String VALUE_NOTE = "班级便签";
    private static final String VALUE_HISTORY = "班级通知";
    private static final String VALUE_CLASS = "班级相关";
    /**
     * Map keys under which each grid entry keeps its label and its drawable resource id.
     */
    private static final String WIDGET_NAME = "WIDGET_NAME";
    private static final String WIDGET_IMAGE = "WIDGET_IMAGE";
    private View mView;
    private CommonAdapter<TbNotify> notifyAdapter;
    private List<Map<String, Object>> mData = new ArrayList<>();
    /**
     * The order matters: index i here pairs with funcIcon[i], and with case i in onItemClick. For
     * example, position 4 is the class search entry.
     */
    private String[] funcArray = {VALUE_VOTE, VALUE_SEATWORK, VALUE_ACCOUNT, VALUE_ALUMNI, VALUE_SEARCH,
            VALUE_INTEGRAL, VALUE_NOTE, VALUE_HISTORY, VALUE_CLASS
    };
    private int[] funcIcon = {R.drawable.icon_vote, R.drawable.icon_seatwork, R.drawable.icon_account,
            R.drawable.icon_alumni, R.drawable.icon_search, R.drawable.icon_integral, R.drawable.icon_note,
            R.drawable.icon_notify, R.drawable.icon_class};
    /**
     * The receiver's duplicate check, onStart and the list click handler read or clear this list
     * directly, while rows are added through notifyAdapter, which was built on this list.
     */
    private List<TbNotify> mNotifies = new ArrayList<>();

    /**
     * Set once a page comes back short, so later scrolls send no query until onStart resets it.
     */
    private boolean isGetNotifyOver = false;
    private boolean isGettingNotify = false;//一页正在获取中，不重复请求
    /**
     * Server offset for the next page. It grows by LIMIT per page and by one per broadcast item
     * added at the top, so rows moved down by the new item are not fetched again. For example,
     * after the first page skip is 10, one broadcast makes it 11, and the next query starts at row
     * 11.
     */
    private int skip = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The filter action is TAG, so senders must broadcast with the action "MainFragment" and
        // put the TbNotify extra under the same key.
        IntentFilter filter = new IntentFilter(TAG);
        // Registered against the activity in onCreate. This is matched by the unregister call in
        // onDestroy, not by view creation, so the receiver outlives a rebuilt view.
        getActivity().registerReceiver(receiver, filter);
    }

    //接收新的通知
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TbNotify notify = (TbNotify) intent.getSerializableExtra(TAG);
            // Ignores a broadcast whose notifyId is already listed, so a notification that also
            // arrived through a page query is not shown twice.
            for (TbNotify item : mNotifies) {
                if (item.getNotifyId().equals(notify.getNotifyId())) {
                    return;
                }
            }
            notifyAdapter.addDataFirst(notify);
            // Keeps the server offset in step with the item just added at the top.
            skip++;
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_main, null);
        initData();
        initView();
        return mView;
    }

    private void initData() {
        mData.clear();//视图重建时不重复添加功能项
        for (int i = 0; i < funcArray.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put(WIDGET_NAME, funcArray[i]);
            map.put(WIDGET_IMAGE, funcIcon[i]);
            mData.add(map);
        }

        // The query result comes back through a callback, which uses notifyAdapter. That adapter
        // is only assigned in initView, called right after this method.
        refreshNotifies();
    }

    private void refreshNotifies() {
        mUser = TbUser.getCurrentUser(getActivity(), TbUser.class);
        // Returns before querying when the user has no class id, when the last page has already
        // arrived, or while a page is still loading. This also covers the scroll listener firing
        // several times at the bottom.
        if (TextUtils.isEmpty(mUser.getiClassId()) || isGetNotifyOver || isGettingNotify) {
            return;
        }
        isGettingNotify = true;

        // The three queries are joined with OR below: notifications sent to the user's class, sent
        // to the user by username, or sent by the fixed sender id.
        BmobQuery<TbNotify> or1 = new BmobQuery<>();
        or1.addWhereEqualTo("receiverId", mUser.getiClassId());

        BmobQuery<TbNotify> or2 = new BmobQuery<>();
        or2.addWhereEqualTo("receiverId", mUser.getUsername());

        BmobQuery<TbNotify> or3 = new BmobQuery<>();
        or3.addWhereEqualTo("senderId", "valraVia");

        List<BmobQuery<TbNotify>> params = new ArrayList<>();
        params.add(or1);
        params.add(or2);
        params.add(or3);

        BmobQuery<TbNotify> query = new BmobQuery<>();
        query.setLimit(LIMIT);
        query.setSkip(skip);
        query.or(params);
        // The leading minus sorts by creation time in descending order, which keeps skip counting
        // from the newest row.
        query.order("-createdAt");
        query.findObjects(getActivity(), new FindListener<TbNotify>() {
            @Override
            public void onSuccess(List<TbNotify> tbNotifies) {
                isGettingNotify = false;
                // For example, a page of 7 rows marks the end, while a full page of 10 leaves
                // paging open even if no rows remain.
                if (tbNotifies.size() < LIMIT) {
                    isGetNotifyOver = true;
                }
                notifyAdapter.addDatas(tbNotifies);
                // Adds LIMIT rather than the row count; a short page has already ended paging, so
                // the difference is not used.
                skip += LIMIT;
            }

            @Override
            public void onError(int i, String s) {
                // Clearing the flag without moving skip lets the next scroll to the bottom retry
                // the same page.
                isGettingNotify = false;
                showErrorLog(TAG, i, s);
            }
        });
    }

    private void initView() {
        GridView gridView = (GridView) mView.findViewById(R.id.gv_func_main);
        CommonAdapter<Map<String, Object>> adapter = new CommonAdapter<Map<String, Object>>
                (getActivity(), mData, R.layout.gv_item_func_main) {

            @Override
            public void convert(ViewHolder helper, Map<String, Object> item) {
                String name = String.valueOf(item.get(WIDGET_NAME));
                helper.setText(R.id.tv_name_item_main, name);
                ImageView ivIcon = helper.getView(R.id.iv_icon_item_main);
                // The map stores the resource id boxed as an Integer; the cast unboxes it for
                // setImageResource.
                int resId = (int) item.get(WIDGET_IMAGE);
                ivIcon.setImageResource(resId);
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        initListView();
    }

    private void initListView() {
        notifyAdapter = new CommonAdapter<TbNotify>(getActivity(), mNotifies, R.layout.lv_item_notify_main) {

            @Override
            public void convert(ViewHolder helper, TbNotify item) {
                TextView tvType = helper.getView(R.id.tv_type_notify_main);
                // Keeps characters 5 to 15 of createdAt. For a year-month-day hour:minute:second
                // string, this drops the year and the seconds. A string shorter than 16 characters
                // would throw here.
                helper.setText(R.id.tv_time_notify_main, item.getCreatedAt().substring(5, 16));
                helper.setText(R.id.tv_content_notify_main, item.getContent());
                tvType.setText(item.getType());
                tvType.setTextColor(Color.rgb(30, 189, 146));
                // System notices get no forward arrow, because the click handler below does
                // nothing for that type.
                if ("系统通知".equals(item.getType())) {
                    helper.getView(R.id.iv_forward_notify_main).setVisibility(View.GONE);
                } else {
                    helper.getView(R.id.iv_forward_notify_main).setVisibility(View.VISIBLE);
                }
            }
        };
        ListView lvNotify = (ListView) mView.findViewById(R.id.lv_main);
        // Reaching the bottom of the list requests the next page; the guards in refreshNotifies
        // stop it once paging is over or while a page is loading.
        new WidgetUtil().setListViewScrollBottomListener(lvNotify, new WidgetUtil.ListViewScrollBottomListener() {
            @Override
            public void scrollBottom() {
                refreshNotifies();
            }
        });
        lvNotify.setAdapter(notifyAdapter);
        ((BaseActivity) getActivity()).setLVEmptyView(lvNotify, "没有通知");
        lvNotify.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mNotifies directly, so the list must be the one shown by
                // notifyAdapter.
                TbNotify item = mNotifies.get(position);
                Intent intent;
                // Notifications whose type matches no case are ignored on click.
                switch (item.getType()) {
                    case "系统通知":

                        break;
                    case "班费":

                        // Account, vote and homework notices carry only an event id. The record is
                        // fetched again, so a deleted one ends with a message in the dialog
                        // instead of an empty detail page.
                        mLoadDialog.show("获取详情中...");
                        String accountId = item.getEventId();
                        BmobQuery<TbAccount> query = new BmobQuery<>();
                        query.addWhereEqualTo("accountId", accountId);
                        query.findObjects(getActivity(), new FindListener<TbAccount>() {
                            @Override
                            public void onSuccess(List<TbAccount> tbAccounts) {
                                if (tbAccounts == null || tbAccounts.isEmpty()) {
                                    mLoadDialog.dismiss("该账单已被删除");
                                } else {
                                    mLoadDialog.dismiss();
                                    Intent intent = new Intent(getActivity(), AccountDetailActivity.class);
                                    // Only the first match is passed on, under the key the detail
                                    // activity is given here.
                                    intent.putExtra("AccountHomeActivity", tbAccounts.get(0));
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void onError(int i, String s) {
                                showErrorLog(TAG, i, s);
                                mLoadDialog.dismiss("网络异常");
                            }
                        });

                        break;

                    case "投票":

                        mLoadDialog.show("获取详情中...");
                        String voteId = item.getEventId();
                        BmobQuery<TbVote> queryVote = new BmobQuery<>();
                        queryVote.addWhereEqualTo("voteId", voteId);
                        queryVote.findObjects(getActivity(), new FindListener<TbVote>() {
                            @Override
                            public void onSuccess(List<TbVote> tbVotes) {
                                if (tbVotes == null || tbVotes.isEmpty()) {
                                    mLoadDialog.dismiss("该投票已被删除");
                                } else {
                                    mLoadDialog.dismiss();
                                    Intent intent = new Intent(getActivity(), VoteDetailActivity.class);
                                    intent.putExtra("VoteActivity", tbVotes.get(0));
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void onError(int i, String s) {
                                showErrorLog(TAG, i, s);
                                mLoadDialog.dismiss("网络异常");
                            }
                        });

                        break;

                    case "作业":

                        mLoadDialog.show("获取详情中...");
                        String seatworkId = item.getEventId();
                        BmobQuery<TbSeatwork> querySeatwork = new BmobQuery<>();
                        querySeatwork.addWhereEqualTo("seatworkId", seatworkId);
                        querySeatwork.findObjects(getActivity(), new FindListener<TbSeatwork>() {
                            @Override
                            public void onSuccess(List<TbSeatwork> seatworks) {
                                if (seatworks == null || seatworks.isEmpty()) {
                                    mLoadDialog.dismiss("作业已被删除");
                                } else {
                                    mLoadDialog.dismiss();
                                    Intent intent = new Intent(getActivity(), SeatworkDetailActivity.class);
                                    intent.putExtra("SeatworkActivity", seatworks.get(0));
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void onError(int i, String s) {
                                showErrorLog(TAG, i, s);
                                mLoadDialog.dismiss("网络异常");
                            }
                        });
                        break;
                    // The cases from here on open their screens directly, with no query.
                    case "职位改变":
                        intent = new Intent(getActivity(), ManageHomeActivity.class);
                        startActivity(intent);
                        break;
                    case "管理员通知":
                        intent = new Intent(getActivity(), NotifyDetailActivity.class);
                        intent.putExtra("NotifyDetailActivity", item);
                        startActivity(intent);
                        break;
                    case "申请积分":
                        startActivity(new Intent(getActivity(), IntegralApplyListActivity.class));
                        break;
                    case "积分申请":
                        intent = new Intent(getActivity(), IntegralApplyListActivity.class);
                        // Opens the same list as the case above but adds a true flag under
                        // IntegralHomeActivity.
                        intent.putExtra("IntegralHomeActivity", true);
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The user is read again on each start, so a user who has left or has no class sees the
        // list emptied.
        mUser = TbUser.getCurrentUser(getActivity(), TbUser.class);
        if (TextUtils.isEmpty(mUser.getiClassId())) {
            mNotifies.clear();
            notifyAdapter.notifyDataSetChanged();
            // Resets paging so that, once a class id exists, the next refresh starts again from
            // the newest row. isGettingNotify is not touched here.
            skip = 0;
            isGetNotifyOver = false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cases follow the funcArray order. For example, position 7 (class notices) opens
        // NotifyActivity and position 8 opens ManageHomeActivity.
        switch (position) {
            case 0:
                startActivity(new Intent(getActivity(), VoteActivity.class));
                break;
            case 1:
                startActivity(new Intent(getActivity(), SeatworkActivity.class));
                break;
            case 2:
                startActivity(new Intent(getActivity(), AccountHomeActivity.class));
                break;
            case 3:
                startActivity(new Intent(getActivity(), AlumniHomeActivity.class));
                break;
            case 4:
                startActivity(new Intent(getActivity(), SearchClassActivity.class));
                break;
            case 5:
                startActivity(new Intent(getActivity(), IntegralHomeActivity.class));
                break;
            case 6:
                startActivity(new Intent(getActivity(), NoteHomeActivity.class));
                break;
            case 7:
                startActivity(new Intent(getActivity(), NotifyActivity.class));
                break;
            case 8:
                startActivity(new Intent(getActivity(), ManageHomeActivity.class));
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate on the same activity.
        getActivity().unregisterReceiver(receiver);
    }
}
