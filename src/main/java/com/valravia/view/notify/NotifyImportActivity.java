/*
 * Loads the current user's classmates from Bmob: same class id, the user excluded, and only
 * realName and username fetched. Each classmate can be toggled in a list, and on confirm the
 * picked users go back to the caller. The pick flag is kept in each TbUser's emailVerified field:
 * it is cleared on load, flipped on tap, and shown as a gray background when set. Confirm returns
 * a two-element array under TAG: "1" if all were picked, else "0", followed by the JSON of the
 * picked users. NotifyAddActivity reads this array.
 */
package com.valravia.view.notify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
 * 类说明：选择通知接收人界面
 */
public class NotifyImportActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "NotifyImportActivity";
    private List<TbUser> mDatas = new ArrayList<>();
    private CommonAdapter<TbUser> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_import);
        // initData only starts the query; its callback uses mAdapter, which initView creates right
        // after.
        initData();
        initView();
    }

    private void initData() {
        mLoadDialog.show("获取名单中...");
        BmobQuery<TbUser> bmobQuery = new BmobQuery<>();
        bmobQuery.addWhereEqualTo("iClassId", mUser.getiClassId());
        bmobQuery.addWhereNotEqualTo("username", mUser.getUsername());
        // Only these columns are fetched, which is enough for the list label and for the receiver
        // fields later built from the returned users.
        bmobQuery.addQueryKeys("realName,username");
        bmobQuery.findObjects(mContext, new FindListener<TbUser>() {
            @Override
            public void onSuccess(List<TbUser> list) {
                if (list != null && !list.isEmpty()) {
                    for (int i = 0; i < list.size(); i++) {
                        // Clears the pick flag so that every row starts unselected.
                        list.get(i).setEmailVerified(false);
                    }
                    mAdapter.setDatas(list);
                    mLoadDialog.dismiss();
                } else {
                    // With no classmates the list stays empty and the empty view set in initView
                    // shows.
                    mLoadDialog.dismiss();
                }
            }

            @Override
            public void onError(int i, String s) {
                mLoadDialog.dismiss("网络异常");
                showErrorLog(TAG, i, s);
            }
        });
    }

    private void initView() {
        TopBarWidget topBarWidget = (TopBarWidget) findViewById(R.id.tbw_notify_import);
        topBarWidget.setBackButton(this);
        topBarWidget.getRightButton(R.drawable.btn_ok).setOnClickListener(this);
        mAdapter = new CommonAdapter<TbUser>(mContext, mDatas, R.layout.lv_item_notify_import) {
            @Override
            public void convert(ViewHolder helper, TbUser item) {
                // The row label is the real name followed by the username in parentheses.
                String userName = item.getRealName() + "(" + item.getUsername() + ")";
                TextView tvName = helper.getView(R.id.tv_name_notify_import);
                tvName.setText(userName);
                tvName.setBackgroundResource(item.getEmailVerified() ? R.color.gray : R.color.white);
            }
        };
        ListView lv = (ListView) findViewById(R.id.lv_notify_import);
        lv.setAdapter(mAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap flips that row's pick flag, and the redraw updates its background color.
                mDatas.get(position).setEmailVerified(!mDatas.get(position).getEmailVerified());
                mAdapter.notifyDataSetChanged();
            }
        });
        setLVEmptyView(lv, "没有班级人员");
    }

    @Override
    public void onClick(View v) {
        // With no classmates loaded there is nothing to pick, so confirm only shows a toast.
        if (mDatas != null && !mDatas.isEmpty()) {
            List<TbUser> users = new ArrayList<>();
            for (TbUser user : mDatas) {
                if (user.getEmailVerified()) {
                    users.add(user);
                }
            }
            if (users.isEmpty()) {
                ToastUtil.showMiddle(mContext, "请先选择一个同学，再发送通知吧");
            } else {
                // Example: with 5 classmates listed, picking all 5 sets the flag to "1", while
                // picking 3 leaves it at "0" and still sends those 3.
                String[] args = {"0", gson.toJson(users)};
                if (users.size() == mDatas.size()) {
                    args[0] = "1";
                }
                // The launching intent is reused to carry the result back.
                Intent intent = getIntent();
                intent.putExtra(TAG, args);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        } else {
            ToastUtil.showMiddle(mContext, "没有班级人员，无法发送通知");
        }
    }
}
