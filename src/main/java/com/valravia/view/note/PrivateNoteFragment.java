/*
 * Shows the signed-in user's own notes from Bmob in a paged list, newest update first. When the
 * view is created, it first uploads any note JSON left in SharedPreferences and clears that key
 * once the save succeeds, then builds the list, the add button and swipe-to-refresh, and posts the
 * first load. The fields skip and isGetOver hold the paging state, shared by refreshData, the
 * pull-to-refresh listener and onActivityResult. Every reset zeroes them and empties mDatas before
 * reloading from offset zero. Reaching the list bottom calls refreshData again to append the next
 * page of LIMIT rows.
 */
package com.valravia.view.note;

import android.app.Activity;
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
import android.widget.RelativeLayout;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.valravia.R;
import com.valravia.adapter.CommonAdapter;
import com.valravia.adapter.ViewHolder;
import com.valravia.domain.TbNote;
import com.valravia.utils.JSONUtil;
import com.valravia.utils.SPUtil;
import com.valravia.utils.WidgetUtil;
import com.valravia.view.BaseActivity;
import com.valravia.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人便签(Fragment)
 */
public class PrivateNoteFragment extends BaseFragment {
    private View                        mView;

    public  static final String         TAG               = "PrivateNoteFragment";
    /**
     * onActivityResult treats this code and REQUEST_CODE_DETAIL the same way: an OK result from
     * either screen reloads the whole list.
     */
    private static final int            REQUEST_CODE_ADD  = 0x0;                 //添加请求
    private static final int            REQUEST_CODE_DETAIL = 0x1;               //点击便签详情
    /**
     * Page size for each query. A page that returns fewer rows than this marks the end of the
     * data.
     */
    private static final int            LIMIT             = 10;                  //查询后返回数据数量
    private SwipeRefreshLayout          refreshLayout;
    /**
     * The adapter is built on this same list. Item clicks index into it, so positions match what
     * is displayed.
     */
    public List<TbNote>                 mDatas            = new ArrayList<>();   //存放TbNote数据的集合
    private CommonAdapter<TbNote>       mAdapter;
    /**
     * Offset of the next page. It advances by LIMIT only after a successful query.
     */
    private int                         skip              = 0;                   //查询数据的索引
    /**
     * Once true, refreshData only stops the spinner and sends no query, until a refresh resets it.
     */
    private boolean                     isGetOver         = false;               //数据是否加载完成


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.activity_note_home, null);
        // initData only touches SharedPreferences and the server, so it can run before the views
        // exist.
        initData();
        initView();
        return mView;
    }

    /**
     * @description 如果有保存到sp的便签数据就保存到服务器，保存成功后清空sp中的数据
     */
    private void initData() {
        String json = SPUtil.getString(getActivity(), "sp_str_key_note");
        // Nothing was stored, so there is nothing to upload.
        if(json == null || TextUtils.isEmpty(json)) return;

        TbNote note = JSONUtil.getObject(json, TbNote.class);
        note.save(getActivity(), new SaveListener() {
            @Override
            public void onSuccess() {
                // The stored note is cleared only after the server accepts it. A failed save keeps
                // it, so the upload is tried again the next time this view is created.
                SPUtil.setString(getActivity(), "sp_str_key_note", null);
            }
            @Override
            public void onFailure(int i, String s) {
                showErrorLog(TAG, i ,s);
            }
        });
    }


    /**
     * @description 初始化视图
     */
    private void initView() {
        //add
        RelativeLayout rlAdd = (RelativeLayout) mView.findViewById(R.id.rl_add_note_home);
        rlAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NoteAddActivity.class);
                startActivityForResult(intent, REQUEST_CODE_ADD);
            }
        });

        mAdapter = new CommonAdapter<TbNote>(getActivity(), mDatas, R.layout.lv_item_note_home) {
            @Override
            public void convert(ViewHolder helper, TbNote item) {
                // For an updatedAt shaped yyyy-MM-dd HH:mm:ss, characters 5 to 9 are "MM-dd",
                // which is shown as "MM/dd". The string must be at least 10 characters long.
                String updateAt = item.getUpdatedAt().substring(5,10).replace('-','/');
                helper.setText(R.id.tv_title_lv_item_note_home, item.getTitle());
                helper.setText(R.id.tv_time_lv_item_note_home, updateAt);
            }
        };

        ListView lvNote = (ListView) mView.findViewById(R.id.lv_note_home);
        lvNote.setAdapter(mAdapter);
        //item click
        lvNote.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), NoteDetailActivity.class);
                // The tapped TbNote travels under this class's TAG key. The detail screen's OK
                // result is handled in onActivityResult.
                intent.putExtra(TAG, mDatas.get(position));
                startActivityForResult(intent, REQUEST_CODE_DETAIL);
            }
        });
        //listView到底部listener
        new WidgetUtil().setListViewScrollBottomListener(lvNote, new WidgetUtil.ListViewScrollBottomListener() {
            @Override
            public void scrollBottom() {
                // Loads the next page. If isGetOver is already set, this only stops the spinner.
                refreshData();
            }
        });
        ((BaseActivity) getActivity()).setLVEmptyView(lvNote, "没有便签");

//---------------------------------------refresh---------------------------------------//
        refreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.srl_note_home);
        refreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light
        );
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset order matters: the offset and end flag are cleared, and the displayed rows
                // are emptied and the adapter notified, before the query. The new first page then
                // replaces the old rows instead of being appended after them.
                skip = 0;
                isGetOver = false;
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
    public void refreshData() {
        if(isGetOver) {
            refreshLayout.setRefreshing(false);
        } else {
            BmobQuery<TbNote> query = new BmobQuery<>();
            // The "-" prefix sorts by updatedAt in descending order.
            query.order("-updatedAt");
            query.setSkip(skip);
            query.setLimit(LIMIT);
            // Restricts results to notes whose authorId equals the current username.
            query.addWhereEqualTo("authorId", mUser.getUsername());
            query.findObjects(getActivity(), new FindListener<TbNote>() {
                @Override
                public void onSuccess(List<TbNote> list) {
                    // With 23 notes, the pages return 10, 10 and 3 rows, and the third sets
                    // isGetOver while skip moves 0→10→20→30. With exactly 20 notes, a third query
                    // returns 0 rows and only then sets the flag.
                    if (list.size() < LIMIT) isGetOver = true;
                    // addDatas appends the page to mDatas after the rows already shown.
                    mAdapter.addDatas(list);
                    skip += LIMIT;
                    refreshLayout.setRefreshing(false);
                }

                @Override
                public void onError(int i, String s) {
                    // skip is not advanced on error, so the next bottom scroll asks for the same
                    // page again.
                    showErrorLog(TAG,i,s);
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed child screens leave the list as it is.
        if(resultCode != Activity.RESULT_OK) return;

        if(REQUEST_CODE_ADD == requestCode || REQUEST_CODE_DETAIL == requestCode) {
            skip = 0;
            isGetOver = false;
            mDatas.clear();
            mAdapter.notifyDataSetChanged();
            refreshData();
        }
    }

}
