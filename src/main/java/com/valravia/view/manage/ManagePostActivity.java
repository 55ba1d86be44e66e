/*
 * Lists the posts of the signed-in user's class and opens screens to add or inspect them. onCreate
 * starts a query for posts whose iClassId matches the current user's, and a CommonAdapter shows
 * each post's name in a ListView. Tapping a row hands the tapped TbPost to
 * ManagePostDetailActivity; the top-bar add button opens ManageAddPostActivity. Both are started
 * for result, and a RESULT_OK from either one reruns the query so the list shows the added, edited
 * or deleted post.
 */
package com.valravia.view.manage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.valravia.R;
import com.valravia.adapter.CommonAdapter;
import com.valravia.adapter.ViewHolder;
import com.valravia.domain.TbPost;
import com.valravia.view.BaseActivity;
import com.valravia.widget.TopBarWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理职位
 *
 */

public class ManagePostActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Serves as both the log tag and the Intent extra key under which the detail screen reads the
     * selected post.
     */
    public static final String TAG = "ManagePostActivity";

    private List<TbPost> mDatas = new ArrayList<>();
    private CommonAdapter<TbPost> mAdapter;

    /**
     * The request codes tell onActivityResult which child screen returned.
     */
    private static final int REQUEST_CODE_ADD = 0;
    private static final int REQUEST_CODE_DETAIL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_post);
        refreshData();
        initView();
    }

    /**
     * Shows a loading dialog while the query runs; on success the adapter's data is replaced with
     * the result, and on error the code is logged and the dialog closes with a failure message.
     */
    private void refreshData() {
        mLoadDialog.show("获取数据中...");
        BmobQuery<TbPost> query = new BmobQuery<>();
        query.addWhereEqualTo("iClassId", mUser.getiClassId());
        // Caps the query at 999 posts, so a class with more would show only the first 999.
        query.setLimit(999);
        query.findObjects(mContext, new FindListener<TbPost>() {
            @Override
            public void onSuccess(List<TbPost> tbPosts) {
                mLoadDialog.dismiss();
                mAdapter.setDatas(tbPosts);
            }
            @Override
            public void onError(int i, String s) {
                showErrorLog(TAG, i, s);
                mLoadDialog.dismiss("获取数据失败");
            }
        });
    }

    private void initView() {
        TopBarWidget topBarWidget = (TopBarWidget) findViewById(R.id.tbw_manage_post);
        topBarWidget.setBackButton(this);
        ImageButton iBtnAdd = topBarWidget.getRightButton(R.drawable.add);
        iBtnAdd.setOnClickListener(this);
        // The adapter starts from mDatas, and convert writes only the post name into the single
        // text view of each row.
        mAdapter = new CommonAdapter<TbPost>(mContext, mDatas, R.layout.lv_item_single_text_common) {
            @Override
            public void convert(ViewHolder helper, TbPost item) {
                helper.setText(R.id.tv_content_lv_common, item.getPostName());
            }
        };
        ListView lvPost = (ListView) findViewById(R.id.lv_manage_post);
        lvPost.setAdapter(mAdapter);
        lvPost.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(mContext, ManagePostDetailActivity.class);
                // The TbPost travels as a Serializable extra, which the detail screen casts back
                // with getSerializableExtra.
                intent.putExtra(TAG, mDatas.get(i));
                startActivityForResult(intent, REQUEST_CODE_DETAIL);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_right_top_bar://添加
                Intent intent = new Intent(mContext, ManageAddPostActivity.class);
                startActivityForResult(intent, REQUEST_CODE_ADD);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen changes nothing here, so only RESULT_OK triggers a reload.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ADD://职位添加成功
                    refreshData();
                    break;
                case REQUEST_CODE_DETAIL://职位修改或删除
                    refreshData();
                    break;
            }
        }
    }
}
