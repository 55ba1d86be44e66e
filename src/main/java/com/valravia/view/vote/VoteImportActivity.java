/*
 * Lets the user pick classmates and returns their real names to the calling screen. On start it
 * fetches up to 500 users who share the current user's class id, keeping only realName. It clears
 * each user's emailVerified flag, which the screen then uses as the selection mark. Tapping a row
 * toggles that flag and recolors the row, and the top-bar confirm button gathers the marked names
 * and finishes with them as the result.
 */
package com.valravia.view.vote;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.valravia.R;
import com.valravia.adapter.CommonAdapter;
import com.valravia.adapter.ViewHolder;
import com.valravia.domain.TbUser;
import com.valravia.utils.ToastUtil;
import com.valravia.view.BaseActivity;
import com.valravia.widget.TopBarWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 投票选项
 */
public class VoteImportActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "VoteImportActivity";

    private CommonAdapter<TbUser> mAdapter;
    private List<TbUser> mDatas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_import);
        initData();
        initView();
    }

    private void initData() {
        // Without a class id no query is made, so the list stays empty and shows the empty-view
        // text.
        if (!TextUtils.isEmpty(mUser.getiClassId())) {
            mLoadDialog.show("获取同学列表");
            BmobQuery<TbUser> query = new BmobQuery<>();
            // At most 500 classmates are fetched, so a larger class is cut off.
            query.setLimit(500);
            // Only realName is requested, which is enough for display and for the result list.
            query.addQueryKeys("realName");
            query.addWhereEqualTo("iClassId", mUser.getiClassId());
            query.findObjects(mContext, new FindListener<TbUser>() {
                @Override
                public void onSuccess(List<TbUser> tbUsers) {
                    if (tbUsers != null){
                        for (int i = 0;i<tbUsers.size();i++){
                            // Clears the flag on every fetched user so the list starts with
                            // nothing selected.
                            tbUsers.get(i).setEmailVerified(false);
                        }
                    }
                    mAdapter.setDatas(tbUsers);
                    mLoadDialog.dismiss();
                }

                @Override
                public void onError(int i, String s) {
                    showErrorLog(TAG, i, s);
                    mLoadDialog.dismiss("获取数据失败");
                }
            });
        }
    }

    private void initView() {
        TopBarWidget topBarWidget = (TopBarWidget) findViewById(R.id.tbw_vote_import);
        topBarWidget.setBackButton(this);
        ImageButton iBtnSubmit = topBarWidget.getRightButton(R.drawable.btn_ok);
        iBtnSubmit.setOnClickListener(this);

        mAdapter = new CommonAdapter<TbUser>(mContext, mDatas, R.layout.lv_item_multi_common) {
            @Override
            public void convert(ViewHolder helper, TbUser item) {
                TextView tvRealName = helper.getView(R.id.tv_name_multi_common);
                tvRealName.setText(item.getRealName());
                // Selected rows are gray (200,200,200) and unselected rows are white.
                if (item.getEmailVerified()) {
                    tvRealName.setBackgroundColor(Color.rgb(200, 200, 200));
                } else {
                    tvRealName.setBackgroundColor(Color.rgb(255, 255, 255));
                }
            }
        };
        ListView listView = (ListView) findViewById(R.id.lv_vote_import);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TbUser tbUser = mDatas.get(position);
                // Toggles selection, so a second tap deselects the row.
                tbUser.setEmailVerified(!tbUser.getEmailVerified());
                mAdapter.notifyDataSetChanged();
            }
        });
        setLVEmptyView(listView, "没有同学信息");
    }

    @Override
    public void onClick(View v) {
        // Names are collected in list order from the rows whose flag is set.
        ArrayList<String> list = new ArrayList<>();
        for (TbUser user : mDatas) {
            if (user.getEmailVerified()) {
                list.add(user.getRealName());
            }
        }
        if (list.isEmpty()) {
            ToastUtil.showShort(mContext, "至少选一个才能提交");
        } else {
            // Returns the names on the same intent that started this screen, under this class's
            // TAG key; the caller reads them on RESULT_OK.
            Intent intent = getIntent();
            intent.putExtra(TAG, list);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
