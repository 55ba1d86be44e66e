/*
 * Shows the homework list for the user's class, fetched from Bmob in pages of LIMIT rows, with the
 * most recently updated first. refreshData reads and advances the shared paging state (skip,
 * isGetDataOver). Pull-to-refresh and an OK result from the detail screen reset that state before
 * calling it, and reaching the bottom of the list asks for the next page. A new item returned by
 * the add screen goes at the top without a reload, and skip is bumped so later pages stay aligned.
 */
package com.valravia.view.seatwork;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.valravia.R;
import com.valravia.adapter.CommonAdapter;
import com.valravia.adapter.ViewHolder;
import com.valravia.domain.TbSeatwork;
import com.valravia.utils.WidgetUtil;
import com.valravia.view.BaseActivity;
import com.valravia.widget.TopBarWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示作业
 */
public class SeatworkActivity extends BaseActivity {

    public static final String TAG = "SeatworkActivity";
    /**
     * Request codes tell onActivityResult which child screen returned.
     */
    private static final int REQUEST_CODE_ADD = 1;
    private static final int REQUEST_CODE_DETAIL = 2;
    /**
     * LIMIT also detects the end of the data: a page shorter than 20 rows means nothing is left.
     */
    private static final int LIMIT = 20;                // 每页的数据是20条

    /**
     * This list is handed to the adapter at construction; the reset paths clear it directly and
     * call notifyDataSetChanged, and item clicks read from it by position.
     */
    private List<TbSeatwork> mDatas = new ArrayList<>();
    private CommonAdapter<TbSeatwork> mAdapter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Server offset of the next page: 0, then 20, 40 and so on after each successful page, and
     * back to 0 on a full reload.
     */
    private int skip = 0;
    private boolean isGetDataOver = false;                 // 是否获取完全部的数据,若获取完，则不再执行从服务器查询数据其命令

    /**
     * 刷新数据
     */
    private void refreshData() {
        // Without a class id no query is made, but the spinner started by the initial post or the
        // pull gesture still has to be stopped.
        if (TextUtils.isEmpty(mUser.getiClassId())) {
            refreshLayout.setRefreshing(false);
            return;
        }

        // After a short page, bottom scrolls do nothing until a reset clears the flag.
        if (isGetDataOver) {
            refreshLayout.setRefreshing(false);
            return;
        }

        mLoadDialog.show("获取作业中...");
        BmobQuery<TbSeatwork> query = new BmobQuery<>();
        query.addWhereEqualTo("iClassId", mUser.getiClassId());
        // The leading minus sorts by updatedAt in descending order.
        query.order("-updatedAt");
        query.setLimit(LIMIT);
        query.setSkip(skip);
        query.findObjects(mContext, new FindListener<TbSeatwork>() {
            @Override
            public void onSuccess(List<TbSeatwork> list) {
                // For example, 13 rows returned means fewer than 20, so the flag is set and no
                // further page is requested.
                if(list.size() < LIMIT) {
                    isGetDataOver = true;
                }
                mLoadDialog.dismiss();
                mAdapter.addDatas(list);
                // skip grows by LIMIT rather than list.size(); after a short page the end flag
                // blocks further queries, so the overshoot is never used.
                skip += LIMIT;
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(int i, String s) {
                // On failure skip and the flag stay unchanged, so the next scroll or pull retries
                // the same page.
                mLoadDialog.dismiss("获取失败");
                showErrorLog(TAG, i, s);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seatwork);
        initView();
    }

    private void initView() {
        TopBarWidget widget = (TopBarWidget) findViewById(R.id.tbw_seatwork);
        widget.setBackButton(this);

        // The add button exists only when mPermission contains "3"; otherwise the top bar gets no
        // right button.
        if (mPermission.contains("3")) {
            ImageButton iBtnAdd = widget.getRightButton(R.drawable.add);
            iBtnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, SeatworkAddActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_ADD);
                }
            });
        }

        mAdapter = new CommonAdapter<TbSeatwork>(mContext, mDatas, R.layout.lv_item_seatwork) {
            @Override
            public void convert(ViewHolder helper, TbSeatwork item) {
                String subject = item.getSubject();
                String time = item.getTime();
                String content = item.getContent();

                helper.setText(R.id.tv_subject_lv_item_seatwork, subject);
                helper.setText(R.id.tv_time_lv_item_seatwork, time);
                helper.setText(R.id.tv_content_lv_item_seatwork, content);
            }
        };

        ListView lvSeatwork = (ListView) findViewById(R.id.lv_seatwork);
        lvSeatwork.setAdapter(mAdapter);
        lvSeatwork.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, SeatworkDetailActivity.class);
                // The detail screen reads this item under SeatworkActivity.TAG.
                intent.putExtra(TAG, mDatas.get(position));
                startActivityForResult(intent, REQUEST_CODE_DETAIL);
            }
        });

        setLVEmptyView(lvSeatwork, "没有作业");

        // 为ListView的滚动到最下面时设置响应的监听器
        new WidgetUtil().setListViewScrollBottomListener(
                lvSeatwork,
                new WidgetUtil.ListViewScrollBottomListener() {
            @Override
            public void scrollBottom() {
                // This is the next-page path, and refreshData's isGetDataOver check stops it at
                // the end.
                refreshData();
            }
        });

        // 设置swipeResLayout相关的属性
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_seatwork);
        refreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The flag and skip are reset before the fetch so the query starts again from
                // offset 0.
                isGetDataOver = false;
                mDatas.clear();
                mAdapter.notifyDataSetChanged();
                skip = 0;
                refreshData();
            }
        });

        /**
         * 显示正在刷新动画
         */
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // The spinner is started inside a posted runnable, so it runs after the layout is
                // attached; the first page is loaded here.
                refreshLayout.setRefreshing(true);
                refreshData();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ADD:
                    TbSeatwork seatwork =
                            (TbSeatwork) data.getSerializableExtra(SeatworkAddActivity.TAG);
                    // The new item is the most recently updated, so on the server it sits at index
                    // 0 and the rows already loaded shift down by one. For example, with 20
                    // loaded, skip goes from 20 to 21 so the next page does not repeat a row.
                    mAdapter.addDataFirst(seatwork);
                    skip++;//新增一条在最前,偏移量加一
                    break;
                case REQUEST_CODE_DETAIL:
                    // The detail screen returns OK after an edit or a delete, so the whole list is
                    // reloaded from offset 0.
                    isGetDataOver = false;
                    mDatas.clear();
                    mAdapter.notifyDataSetChanged();
                    skip = 0;
                    refreshData();
                    break;
            }
        }
    }

}
