/*
 * Shows a class's bills with income, expense and balance totals, loaded from Bmob. refreshData
 * fetches one page of bills for the user's iClassId, newest first, and adds it to both the adapter
 * and sourceData. It also asks the server for money sums grouped by type, which set income and
 * outcome for updateMoney. Pull-to-refresh, the first posted load and a delete result reset skip,
 * isGetOver and both lists before calling refreshData, while scrolling to the bottom calls it
 * without a reset to fetch the next page. The menu filters sourceData through updateView, and a
 * newly added bill is put first in both lists and added into the totals locally.
 */
package com.valravia.view.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.FindStatisticsListener;

import com.valravia.R;
import com.valravia.adapter.CommonAdapter;
import com.valravia.adapter.ViewHolder;
import com.valravia.domain.TbAccount;
import com.valravia.utils.JSONUtil;
import com.valravia.utils.PWMenu;
import com.valravia.utils.WidgetUtil;
import com.valravia.view.BaseActivity;
import com.valravia.widget.ItemBarWidget;
import com.valravia.widget.TopBarWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * AccountHomeActivity.java
 * 班级记账首页
 */
public class AccountHomeActivity extends BaseActivity {
    /**
     * Also used as the extra key when the tapped bill is passed to AccountDetailActivity.
     */
    public static final String TAG = "AccountHomeActivity";

    /**
     * Passed to updateView; the values equal the menu positions 0 to 2 that select them.
     */
    private static final int FLAG_SHOW_ALL = 0;//显示全部
    private static final int FLAG_SHOW_INCOME = 1;//只显示收入
    private static final int FLAG_SHOW_OUTCOME = 2;//只显示支出

    /**
     * Tell the two kinds of result apart in onActivityResult.
     */
    private static final int REQUEST_CODE_ADD = 0;//添加账单请求码
    private static final int REQUEST_CODE_DELETE = 1;//删除账单请求码

    private SwipeRefreshLayout refreshLayout;
    private ItemBarWidget ibwIncome;//收入
    private ItemBarWidget ibwOutcome;//支出
    private ItemBarWidget ibwBalance;//结余
    private CommonAdapter<TbAccount> mAdapter;
    private List<TbAccount> mDatas = new ArrayList<>();
    /**
     * Holds every loaded bill unfiltered; updateView rebuilds the displayed list from it, so
     * filters always start from all loaded bills.
     */
    private List<TbAccount> sourceData = new ArrayList<>();//数据源
    private static final int LIMIT = 30;
    /**
     * Example: after two full pages skip is 60, so the next query starts at the 61st newest bill.
     */
    private int skip = 0;//从第几条数据开始,从0开始,默认为0
    /**
     * Set once a page returns fewer than LIMIT rows; refreshData then only stops the spinner until
     * a reset clears this flag.
     */
    private boolean isGetOver = false;
    /**
     * Set from the server's grouped sums, then adjusted locally when a bill is added or deleted.
     */
    private float income = 0;
    private float outcome = 0;

    /**
     * Read in onActivityResult on a delete result to find which bill's amount to subtract.
     */
    public int mPosition;//点击的位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_home);
        initView();
    }

    /**
     * 刷新数据,刚刚打开,上拉刷新都可调用,采用mDatas.clear() skip=0 的方法刷新
     */
    private void refreshData() {
        // Without a class id there is nothing to query, so only the refresh indicator is stopped.
        if (TextUtils.isEmpty(mUser.getiClassId()))
            refreshLayout.setRefreshing(false);
        else if (isGetOver)//标记,如果获取完毕,直接停止
            refreshLayout.setRefreshing(false);
        else {
            //获取账单
            BmobQuery<TbAccount> query = new BmobQuery<>();
            query.addWhereEqualTo("iClassId", mUser.getiClassId());
            query.setSkip(skip);
            query.setLimit(LIMIT);
            // Newest first: a freshly added bill lands at offset 0, which is why adding one
            // increments skip.
            query.order("-createdAt");
            query.findObjects(mContext, new FindListener<TbAccount>() {
                @Override
                public void onSuccess(List<TbAccount> tbAccounts) {
                    //判断是否是最后一条数据
                    if (tbAccounts.size() < LIMIT) {
                        // Example: 30 rows means more may exist; 12 rows means this was the last
                        // page.
                        isGetOver = true;
                    }
                    //数据显示
                    mAdapter.addDatas(tbAccounts);
                    //添加数据到数据源
                    sourceData.addAll(tbAccounts);
                    // Advances by LIMIT whatever the page size; after a short page isGetOver stops
                    // further queries.
                    skip += LIMIT;
                    refreshLayout.setRefreshing(false);
                }

                @Override
                public void onError(int code, String msg) {
                    refreshLayout.setRefreshing(false);
                    // The spinner is stopped before logging so a failed load does not leave it
                    // running.
                    showErrorLog(TAG, code, msg);
                }
            });
            //查询收入/支出
            final BmobQuery<TbAccount> balanceQuery = new BmobQuery<>();
            //按照type分组，sum统计money
            balanceQuery.sum(new String[]{"money"});
            // Runs on every refreshData call, including next-page loads, and sums all bills of the
            // class, not just the pages loaded.
            balanceQuery.groupby(new String[]{"type"});//想要得到的字段值
            balanceQuery.addWhereEqualTo("iClassId", mUser.getiClassId());
            balanceQuery.findStatistics(mContext, TbAccount.class, new FindStatisticsListener() {
                @Override
                public void onSuccess(Object o) {
                    // The result is turned into text and parsed as a list of maps, one per type,
                    // each holding "type" and "_sumMoney".
                    List<Map<String, Object>> balances = JSONUtil.getListMap(String.valueOf(o));
                    if (balances != null) {
                        for (Map<String, Object> item : balances) {
                            String type = String.valueOf(item.get("type"));
                            String money = String.valueOf(item.get("_sumMoney"));
                            // Types other than 收入 and 支出 are ignored; a type with no row keeps its
                            // previous total.
                            if ("收入".equals(type)) income = Float.valueOf(money);
                            if ("支出".equals(type)) outcome = Float.valueOf(money);

                        }
                        updateMoney();
                    }
                    Log.i(TAG, "------->>>返回的数据是：" + o);
                }

                @Override
                public void onFailure(int i, String s) {
                    showErrorLog(TAG, i, s);
                }
            });

        }
    }

    private void updateMoney() {
        ibwIncome.setContent(income + " 元");
        ibwOutcome.setContent(outcome + " 元");
        // Subtraction runs before the string join because + evaluates left to right: income 500
        // and outcome 120 show "500.0 元", "120.0 元" and "380.0 元".
        ibwBalance.setContent(income - outcome + " 元");
    }

    private void initView() {
        TopBarWidget topBarWidget = (TopBarWidget) findViewById(R.id.tbw_account_home);
        topBarWidget.setBackButton(this);
        ImageButton iBtnMenu = topBarWidget.getRightButton(R.drawable.chat_menu);
        iBtnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuClick(v);
            }
        });

        //收入
        ibwIncome = (ItemBarWidget) findViewById(R.id.ibw_income_account);
        //支出
        ibwOutcome = (ItemBarWidget) findViewById(R.id.ibw_outcome_account);
        //结余
        ibwBalance = (ItemBarWidget) findViewById(R.id.ibw_balance_account);
        //列表内容
        mAdapter = new CommonAdapter<TbAccount>(mContext, mDatas, R.layout.lv_item_account) {
            @Override
            public void convert(ViewHolder helper, TbAccount item) {
                helper.setText(R.id.tv_title_lv_item_account, item.getTitle());
                String type = item.getType();
                // Only these two types get a sign; any other type leaves the sign text untouched.
                if ("收入".equals(type)) {
                    helper.setText(R.id.tv_type_lv_item_account, "+ ");
                } else if ("支出".equals(type)) {
                    helper.setText(R.id.tv_type_lv_item_account, "- ");
                }
                String money = String.valueOf(item.getMoney());
                helper.setText(R.id.tv_money_lv_item_account, money);
            }
        };
        ListView lvAccount = (ListView) findViewById(R.id.lv_account_home);
        lvAccount.setAdapter(mAdapter);
        lvAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPosition = position;
                Intent intent = new Intent(mContext, AccountDetailActivity.class);
                intent.putExtra(TAG, mDatas.get(position));
                // Detail screen is started for a result so a deletion there can update totals and
                // reload this list.
                startActivityForResult(intent, REQUEST_CODE_DELETE);
            }
        });

        setLVEmptyView(lvAccount, "没有账单");
        new WidgetUtil().setListViewScrollBottomListener(lvAccount, new WidgetUtil.ListViewScrollBottomListener() {
            @Override
            public void scrollBottom() {
                // No reset here, so each bottom scroll loads the page after skip until isGetOver
                // is set.
                refreshData();
            }
        });
        //刷新设定
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_account_home);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        //为SwipeRefreshLayout设置监听事件

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The state is cleared before refreshData; otherwise isGetOver would block the
                // query and the new first page would be appended after the old rows.
                skip = 0;
                isGetOver = false;
                mDatas.clear();
                sourceData.clear();
                mAdapter.notifyDataSetChanged();
                refreshData();
            }
        });
        //显示动画
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                refreshData();
            }
        });
    }

    /**
     * 菜单点击事件
     */
    private void menuClick(View view) {
        List<String> items = new ArrayList<>();
        items.add("查看全部");
        items.add("只看收入");
        items.add("只看支出");
        // "添加账单" appears only with permission "2", so menu position 3 can only be chosen then.
        if (mPermission.contains("2"))
            items.add("添加账单");
        final PWMenu pwMenu = new PWMenu(mContext, items);
        pwMenu.setOff(-5, 0);
        pwMenu.show(view, 4);
        pwMenu.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pwMenu.dismiss();
                switch (position) {
                    case 0://所有账单
                        updateView(FLAG_SHOW_ALL);
                        break;
                    case 1://收入
                        updateView(FLAG_SHOW_INCOME);
                        break;
                    case 2://支出
                        updateView(FLAG_SHOW_OUTCOME);
                        break;
                    case 3://添加账单
                        Intent intent = new Intent();
                        intent.setClass(mContext, AccountAddActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_ADD);
                        break;
                }
            }
        });
    }

    /**
     * 设定View显示事件
     *
     * @param flag 0显示全部（默认）  1只显示收入  2只显示支出
     */
    public void updateView(int flag) {
        // Starting again from sourceData lets any filter follow another: with 30 bills loaded, 10
        // of them income, flag 1 shows 10 and then flag 0 shows all 30.
        mDatas.clear();
        if (sourceData != null)
            mDatas.addAll(sourceData);
        Log.i(TAG, "---updateView-->>>mDatas:" + mDatas);
        if (mDatas == null || mDatas.isEmpty()) {
            Log.i(TAG, "---->>>mDatas == null || mDatas.isEmpty()");
            // An empty result still notifies the adapter so the list shows its empty view.
            mAdapter.notifyDataSetChanged();
        } else {
            List<TbAccount> list = new ArrayList<>();
            switch (flag) {
                case FLAG_SHOW_ALL://显示全部
                    list.addAll(mDatas);
                    break;
                case FLAG_SHOW_INCOME://只显示收入
                    for (TbAccount item : mDatas) {
                        if ("收入".equals(item.getType())) {
                            list.add(item);
                        }
                    }
                    break;
                case FLAG_SHOW_OUTCOME://只显示支出
                    for (TbAccount item : mDatas) {
                        if ("支出".equals(item.getType())) {
                            list.add(item);
                        }
                    }
                    break;
            }
            // An unknown flag gives an empty list here.
            mAdapter.setDatas(list);
            Log.i(TAG, "---" + flag + "->>>数据源:" + list);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as backing out, change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ADD://添加账单请求码
                    // The add screen returns the new bill under the key "AccountAddActivity".
                    TbAccount account = (TbAccount) data.getSerializableExtra("AccountAddActivity");
                    mAdapter.addDataFirst(account);
                    sourceData.add(0, account);
                    // The new bill is now the newest on the server, moving every offset by one;
                    // without this the next page would repeat the last loaded bill. Example: skip
                    // 30 becomes 31.
                    skip++;//新增一条,偏移量加一
                    // Any type other than 收入 is counted as expense.
                    if ("收入".equals(account.getType())) {
                        income += account.getMoney();
                    } else {
                        outcome += account.getMoney();
                    }
                    updateMoney();
                    break;
                case REQUEST_CODE_DELETE://删除账单请求码
                    // The bill is read at mPosition before the lists are cleared below, since
                    // afterwards the index has nothing to refer to.
                    TbAccount deletedAccount = mDatas.get(mPosition);
                    if ("收入".equals(deletedAccount.getType())) {
                        income -= deletedAccount.getMoney();
                    } else {
                        outcome -= deletedAccount.getMoney();
                    }
                    // The list is reloaded from the first page rather than having the row removed
                    // locally.
                    skip = 0;//刷新列表
                    sourceData.clear();
                    mDatas.clear();
                    mAdapter.notifyDataSetChanged();
                    isGetOver = false;
                    refreshData();
                    // Shows the locally adjusted totals at once; the statistics query started by
                    // refreshData replaces them when it returns.
                    updateMoney();//更新金额显示
                    break;
            }
        }
    }
}
