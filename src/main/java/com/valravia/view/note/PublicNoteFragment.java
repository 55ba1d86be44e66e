/*
 * Lists the notes shared within the user's class: Bmob TbNote rows with a matching iClassId and
 * type "公开". Results come LIMIT at a time, using skip and isGetOver. Swipe-to-refresh and the
 * first posted load reset those fields and reload, and reaching the list bottom appends the next
 * page. Tapping a row opens a detail screen and expects no result back.
 */
package com.valravia.view.note;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.valravia.R;
import com.valravia.adapter.CommonAdapter;
import com.valravia.adapter.ViewHolder;
import com.valravia.domain.TbNote;
import com.valravia.utils.WidgetUtil;
import com.valravia.view.BaseActivity;
import com.valravia.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 同学共享便签(Fragment)
 */
public class PublicNoteFragment extends BaseFragment {
    /**
     * Page size. A shorter page ends paging.
     */
    private static final int        LIMIT   = 10;
    public  static final String     TAG     = "PublicNoteFragment";
    private SwipeRefreshLayout      refreshLayout;
    /**
     * Backing list of the adapter. Click positions index into it.
     */
    private List<TbNote>            mDatas  = new ArrayList<>();
    private CommonAdapter<TbNote>   mAdapter;
    /**
     * Next page offset, advanced by LIMIT on each successful query.
     */
    private int                     skip    = 0;
    /**
     * When true, initData stops the spinner and issues no query.
     */
    private boolean                 isGetOver = false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_note_public, container, false);
        initView(view);
        return view;
    }


    /**
     * @description 初始化视图
     */
    private void initView(View view) {
        //适配器
        mAdapter = new CommonAdapter<TbNote>(getActivity(), mDatas, R.layout.lv_item_note_public) {
            @Override
            public void convert(ViewHolder helper, TbNote item) {
                // Characters 5 to 9 of a yyyy-MM-dd timestamp give "MM-dd". Unlike the private
                // list, the dashes are kept.
                String date = item.getUpdatedAt().substring(5, 10);
                helper.setText(R.id.tv_name_item_note_public, item.getAuthor());
                helper.setText(R.id.tv_time_item_note_public, date);
                helper.setText(R.id.tv_title_item_note_public, item.getTitle());
                helper.setText(R.id.tv_content_item_note_public, item.getContent());
            }
        };
        ListView listView = (ListView) view.findViewById(R.id.lv_note_public);
        listView.setAdapter(mAdapter);
        //点击
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), NoteDetailPublicActivity.class);
                // The note is passed under this class's TAG key.
                intent.putExtra(TAG, mDatas.get(position));
                // Started without a request code, so returning from the detail screen does not
                // reload this list.
                startActivity(intent);
            }
        });
        ((BaseActivity) getActivity()).setLVEmptyView(listView, "没有同学共享便签");
//---------------------------------------listViewScrollBottomListener-------------------------------//
        new WidgetUtil().setListViewScrollBottomListener(listView, new WidgetUtil.ListViewScrollBottomListener() {
            @Override
            public void scrollBottom() {
                // Fetches the next page, or only stops the spinner once everything is loaded.
                initData();
            }
        });
//---------------------------------------refresh--------------------------------//
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_note_public);
        refreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light
        );
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offset, end flag and rows are all cleared before the query, so the first page is
                // not appended after stale rows.
                skip = 0;
                isGetOver = false;
                mDatas.clear();
                mAdapter.notifyDataSetChanged();
                initData();
            }
        });
        //请求开始刷新
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // setRefreshing(true) does not invoke the refresh listener, so the first load is
                // triggered here explicitly.
                refreshLayout.setRefreshing(true);
                initData();
            }
        });
    }


    /**
     * @description 获取数据
     */
    private void initData() {
        // A user without a class id gets no query. The spinner stops and the list stays empty.
        if(TextUtils.isEmpty(mUser.getiClassId())) {
            refreshLayout.setRefreshing(false);
        } else if(isGetOver) {
            refreshLayout.setRefreshing(false);
        } else {
            BmobQuery<TbNote> query = new BmobQuery<>();
            // Both conditions must hold: same class as the user and type "公开".
            query.addWhereEqualTo("iClassId", mUser.getiClassId());
            query.addWhereEqualTo("type", "公开");
            query.setLimit(LIMIT);
            query.setSkip(skip);
            query.findObjects(getActivity(), new FindListener<TbNote>() {
                @Override
                public void onSuccess(List<TbNote> list) {
                    // 15 shared notes load as 10 and then 5. The second page sets isGetOver, and
                    // skip ends at 20.
                    if (list.size() < LIMIT) isGetOver = true;
                    mAdapter.addDatas(list);
                    skip += LIMIT;
                    refreshLayout.setRefreshing(false);
                }

                @Override
                public void onError(int i, String s) {
                    // The offset is unchanged on error, so the next bottom scroll retries the same
                    // page.
                    refreshLayout.setRefreshing(false);
                    showErrorLog(TAG, i, s);
                }
            });
        }
    }

}
