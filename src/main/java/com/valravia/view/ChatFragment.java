/*
 * Class chat room backed by Bmob: it loads the class's records in pages of LIMIT, newest first,
 * and puts each page at the top so the oldest messages sit above. Pull-to-refresh fetches the next
 * older page until a short page marks the end. Messages broadcast under the action TAG are
 * appended at the bottom and raise skip by one. Sending saves a TbChatRecord but never touches the
 * list, which changes only through queries and broadcasts. The receiver is registered in onCreate
 * and unregistered in onDestroy.
 */
package com.valravia.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.valravia.R;
import com.valravia.adapter.ChatRoomAdapter;
import com.valravia.domain.TbChatRecord;
import com.valravia.domain.TbUser;
import com.valravia.utils.SPUtil;
import com.valravia.utils.SystemUtil;
import com.valravia.utils.ToastUtil;
import com.valravia.widget.TopBarWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级聊天室
 */
public class ChatFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "ChatFragment";
    /**
     * Page size, and the threshold for spotting the last page: a page holding fewer records than
     * this is the final one.
     */
    private static final int LIMIT = 4;//每次加载的条数
    private List<TbChatRecord> mDatas = new ArrayList<>();

    private EditText etMsg;
    private View mView;
    private long clickTime = 0;//上次点击时间
    private ListView lvMsg;
    /**
     * Offset into the newest-first result order; it grows by LIMIT per loaded page and by one per
     * broadcast message.
     */
    private int skip = 0;//分页跳过的数目
    private ChatRoomAdapter mAdapter;
    private TopBarWidget topBar;
    private SwipeRefreshLayout refreshLayout;
    private boolean isGetOver = false;//是否是最后一页

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册广播
        IntentFilter filter = new IntentFilter(TAG);
        // Registered on the host activity, so messages arrive for as long as the fragment lives,
        // even while its view is hidden.
        getActivity().registerReceiver(receiver,filter);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.activity_chat_room,null);
        initView();
        return mView;
    }

    /**
     *  初始化视图
     */
    private void initView() {
        topBar = (TopBarWidget) mView.findViewById(R.id.tbw_chat_room);
        Button btnSend = (Button) mView.findViewById(R.id.btn_send_chat_room);
        btnSend.setOnClickListener(this);
        refreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.srl_chat_room);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // Relies on mUser being non-null, as set by BaseFragment.onCreate.
        mAdapter = new ChatRoomAdapter(getActivity(), mDatas, mUser.getUsername());
        etMsg= (EditText) mView.findViewById(R.id.et_msg_chat_content);
        lvMsg = (ListView) mView.findViewById(R.id.lv_chat_room);
        lvMsg.setAdapter(mAdapter);
        if (!TextUtils.isEmpty(mUser.getiClassId())){
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshData();
                }
            });
        }
        //延时显示刷新图标
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(mUser.getiClassId())){
                    refreshLayout.setRefreshing(true);
                    refreshData();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The user is reloaded from the local session each time the fragment starts. If the user
        // has no class now, the list and paging reset, so rejoining starts from the newest
        // records.
        mUser = TbUser.getCurrentUser(getActivity(),TbUser.class);
        if (TextUtils.isEmpty(mUser.getiClassId())){
            mDatas.clear();
            mAdapter.notifyDataSetChanged();
            skip = 0;
            isGetOver = false;
        }
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        if (isGetOver){
            ToastUtil.showShort(getActivity(),"已获取全部记录");
            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
                lvMsg.setSelection(0);
            }
        }else {
            //条件
            BmobQuery<TbChatRecord> query = new BmobQuery<>();
            query.addWhereEqualTo("iClassId",mUser.getiClassId());
            // The leading minus sorts by creation time, newest first.
            query.order("-createdAt");
            query.setLimit(LIMIT);
            query.setSkip(skip);
            query.findObjects(getActivity(), new FindListener<TbChatRecord>() {
                @Override
                public void onSuccess(List<TbChatRecord> tbChatRecords) {
                    // With 10 records the queries use skip 0, 4 and 8 and return 4, 4 and 2
                    // records; the third result sets the flag. If the total is a multiple of
                    // LIMIT, one extra empty query sets it.
                    if (tbChatRecords.size()<LIMIT){
                        isGetOver = true;
                    }
                    skip +=LIMIT;
                    //结果取反
                    for (int i=0;i<tbChatRecords.size();i++){
                        mDatas.add(0,tbChatRecords.get(i));
                    }
                    mAdapter.notifyDataSetChanged();
                    // Loads started by a refresh, including the first load, scroll to the top
                    // where the older page landed; any other load scrolls to the bottom.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                        lvMsg.setSelection(0);
                    }else {
                        lvMsg.setSelection(lvMsg.getCount());
                    }
                }

                @Override
                public void onError(int i, String s) {
                    refreshLayout.setRefreshing(false);
                    showErrorLog(TAG,i,s);
                }
            });
        }

    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra is stored under the same key as the action, and the record must be
            // Serializable.
            TbChatRecord msg = (TbChatRecord) intent.getSerializableExtra(TAG);
            mDatas.add(msg);
            mAdapter.notifyDataSetChanged();
            lvMsg.setSelection(lvMsg.getCount());
            // Without this increment the next page query would return this message again, because
            // it shifts every older record one place further down the newest-first order.
            skip ++;//时间最新的信息增加，表示跳过的较多。保证不会重复加载这条消息
            //记录本条消息的创建时间
            SPUtil.setString(getActivity(),"sp_str_last_time",msg.getCreatedAt());
        }
    };
    @Override
    public void onResume() {
        super.onResume();
        //设置标题一直显示
        String className = SPUtil.getString(getActivity(), "sp_str_class_name",
                "班级聊天室");
        topBar.setTitle(className);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_send_chat_room:
                final String msg = etMsg.getText().toString();
                if (!TextUtils.isEmpty(msg)){
                    if (TextUtils.isEmpty(mUser.getiClassId())){
                        ToastUtil.showShort(getActivity(),"阁下还是无班人士，请先加入班级吧");
                        return;
                    }
                    // Sends closer than 1000 ms apart are rejected: after a send at t=0, a click
                    // at t=800 shows the warning and t=1200 goes through.
                    if (System.currentTimeMillis()-clickTime<1000){
                        ToastUtil.showShort(getActivity(),"发送消息过于频繁");
                        return;
                    }
                    clickTime = System.currentTimeMillis();
                    // The input is cleared right away and put back at onFailure if the save fails,
                    // so the user can resend.
                    etMsg.setText("");
                    TbChatRecord chatRecord = new TbChatRecord();
                    // Each record gets a fresh UUID-based id and carries the sender's class,
                    // username, real name and photo name.
                    chatRecord.setRecordId(SystemUtil.getIdByUUID());
                    chatRecord.setiClassId(mUser.getiClassId());
                    chatRecord.setSenderId(mUser.getUsername());
                    chatRecord.setSenderRName(mUser.getRealName());
                    chatRecord.setIcon(mUser.getPhotoName());
                    chatRecord.setMsg(msg);
                    chatRecord.save(getActivity(), new SaveListener() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailure(int i, String s) {
                            showErrorLog(TAG,i,s);
                            etMsg.setText(msg);
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver!=null){
            getActivity().unregisterReceiver(receiver);
        }
    }
}
