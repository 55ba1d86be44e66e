/*
 * Shows a class's points ranking. refreshData runs two chained Bmob queries: first the class's
 * rules, then its approved applications, using the optional filter array. dealData then adds up
 * each applicant's points, sorts the rows and shows them in the list, and finds the current user's
 * rank and points for the header. The filter screen returns its conditions through
 * onActivityResult, and they are kept in mFilterParams. Tapping a list row or the header opens
 * IntegralPersonDetailActivity with a JSON payload of that row plus mFilterParams. mCacheDatas and
 * mCacheData keep the first result after each reset, and a reset happens on swipe refresh, on
 * clearing the filter, and on an unchanged filter result.
 */
package com.valravia.view.integral;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.listener.FindListener;

import com.valravia.R;
import com.valravia.adapter.CommonAdapter;
import com.valravia.adapter.ViewHolder;
import com.valravia.domain.TbIntegral;
import com.valravia.domain.TbIntegralRule;
import com.valravia.domain.TbUser;
import com.valravia.utils.PWMenu;
import com.valravia.utils.ToastUtil;
import com.valravia.view.BaseActivity;
import com.valravia.widget.TopBarWidget;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述：积分的首页界面（排名界面）
 */
public class IntegralHomeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The two request codes are passed to startActivityForResult, and onActivityResult uses them
     * to tell the filter screen's result apart from the add screen's result.
     */
    private static final int REQUEST_CODE_ADD = 1;
    private static final int REQUEST_CODER_FILTER = 0;
    /**
     * Sent to IntegralApplyActivity for menu position 6. TAG is reused as the intent extra key for
     * every screen this activity opens.
     */
    public static final String TITLE_SIX = "奖罚同学";
    public static final String TAG = "IntegralHomeActivity";
    private ImageView ivDot;
    private TextView tvRank;
    private TextView tvPoint;
    private CommonAdapter<TbIntegral> mAdapter;
    /**
     * Backing list of mAdapter. dealData refills this same instance with clear and add, so the
     * adapter keeps seeing it; assigning a new list here would leave the adapter showing stale
     * rows.
     */
    private List<TbIntegral> mDatas = new ArrayList<>();
    /**
     * Filled only while it is empty, so it holds the first ranking loaded after the last reset.
     */
    private List<TbIntegral> mCacheDatas = new ArrayList<>();//缓存数据
    /**
     * Current user's summed row, which the header click sends to the detail screen. It stays null
     * until the user is found, becomes null again when a query returns no applications, and has
     * its rank and points zeroed when a later result leaves the user out.
     */
    private TbIntegral mData;//用于存储自己的数据，目的为了排名key
    /**
     * A field-by-field copy of the user's first row after a reset. Because it is a copy, later
     * zeroing of mData leaves it unchanged.
     */
    private TbIntegral mCacheData;
    /**
     * Set once a filter result has been applied. Menu position 4 checks it before clearing.
     */
    private boolean isFilter = false;//标记有没有进行过筛选
    /**
     * The last array returned by the filter screen, or null when no filter is active. It is
     * serialized into the detail screen's payload.
     */
    private Object[] mFilterParams = null;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_home);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        TopBarWidget widget = (TopBarWidget) findViewById(R.id.tbw_integral_home);
        widget.setBackButton(this);
        ImageButton iBtnMenu = widget.getRightButton(R.drawable.chat_menu);//获取右边的按钮
        iBtnMenu.setOnClickListener(this);
        ivDot = widget.getDot();//获取右边按钮的红点
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_ranking_integral_home);
        relativeLayout.setOnClickListener(this);
        tvRank = (TextView) findViewById(R.id.tv_ranking_integral_home);
        tvPoint = (TextView) findViewById(R.id.tv_point_integral_home);
        mAdapter = new CommonAdapter<TbIntegral>(mContext, mDatas, R.layout.lv_item_integral_home) {
            @Override
            public void convert(ViewHolder helper, TbIntegral item) {
                String applicant = item.getApplicant();
                ImageView ivRank = helper.getView(R.id.iv_lv_item_integral_home);
                // Rank comes from the row's position in the sorted mDatas. Positions 0 to 2 show
                // the medal images no1 to no3; other rows hide the image and show a number.
                switch (helper.getPosition()) {
                    case 0:
                        ivRank.setVisibility(View.VISIBLE);
                        ivRank.setImageResource(R.drawable.no1);
                        break;
                    case 1:
                        ivRank.setVisibility(View.VISIBLE);
                        ivRank.setImageResource(R.drawable.no2);
                        break;
                    case 2:
                        ivRank.setVisibility(View.VISIBLE);
                        ivRank.setImageResource(R.drawable.no3);
                        break;
                    default:
                        ivRank.setVisibility(View.GONE);
                        // Position is zero-based, so for example position 4 is shown as "5".
                        String rank = "" + (helper.getPosition() + 1);
                        helper.setText(R.id.tv_rank_lv_item_integral_home, rank);
                        break;
                }
                String sumPoint = String.valueOf(item.getSumPoint());
                helper.setText(R.id.tv_name_lv_item_integral_home, applicant);
                helper.setText(R.id.tv_point_lv_item_integral_home, sumPoint);
            }
        };
        ListView lvHome = (ListView) findViewById(R.id.lv_integral_home);
        lvHome.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The rank is written into the row before it is serialized, so the detail screen
                // gets position + 1; tapping the third row sends rank 3.
                mDatas.get(position).setRank(position + 1);
                // The payload is a two-element array: the row's JSON and the filter parameters'
                // JSON. The array itself is serialized again into one string under key TAG.
                String[] data = new String[]{gson.toJson(mDatas.get(position)), gson.toJson(mFilterParams)};
                Intent intent = new Intent(mContext, IntegralPersonDetailActivity.class);
                intent.putExtra(TAG, gson.toJson(data));
                startActivity(intent);
            }
        });
        lvHome.setAdapter(mAdapter);
        setLVEmptyView(lvHome, "没有数据");
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_integral_home);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        // Posted so the spinner is turned on and the first load starts once the layout has been
        // attached.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);//刷新
                refreshData(null);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh drops the cache and the filter, so the reload is the plain,
                // unfiltered ranking.
                mCacheDatas.clear();
                mCacheData = null;
                mFilterParams = null;
                refreshData(null);
            }
        });

    }

    /**
     * 刷新数据
     *
     * @param data
     */
    public void refreshData(final String[] data) {
        // data is the filter screen's array, or null for no filter. Index 0 is a rule id; 1 and 2
        // are createdAt bounds in "yyyy-MM-dd HH:mm:ss"; 3 and 4 are eventTime bounds. A user with
        // no class id gets no query; the spinner is just stopped.
        if (TextUtils.isEmpty(mUser.getiClassId())) {
            refreshLayout.setRefreshing(false);
        } else {
            // Only the rule id, point and type columns are fetched, because dealData needs nothing
            // else from the rules. With a rule id filter, only that rule comes back.
            BmobQuery<TbIntegralRule> ruleBmobQuery = new BmobQuery<>();//规则表的
            ruleBmobQuery.addWhereEqualTo("iClassId", mUser.getiClassId());
            ruleBmobQuery.addQueryKeys("ruleId,point,ruleType");
            if (data != null && !TextUtils.isEmpty(String.valueOf(data[0]))) {//规则条件的查询
                ruleBmobQuery.addWhereEqualTo("ruleId", String.valueOf(data[0]));
            }
            ruleBmobQuery.findObjects(mContext, new FindListener<TbIntegralRule>() {
                @Override
                public void onSuccess(final List<TbIntegralRule> tbIntegralRules) {
                    // With no rules there is nothing to total, so the spinner stops and the list
                    // and header keep their earlier content.
                    if (tbIntegralRules == null || tbIntegralRules.isEmpty()) {
                        refreshLayout.setRefreshing(false);
                    } else {
                        // This second query is nested in the first one's success callback because
                        // dealData needs both lists together.
                        BmobQuery<TbIntegral> query = new BmobQuery<>();//申请表的
                        query.addWhereEqualTo("iClassId", mUser.getiClassId());
                        query.addWhereEqualTo("type", "已同意");//只是查找数据表中已同意的
                        query.addQueryKeys("applicant,applicantId,iRuleId,createdAt");//查询哪一列
                        if (data != null) {
                            if (!TextUtils.isEmpty(String.valueOf(data[0]))) {
                                query.addWhereEqualTo("iRuleId", String.valueOf(data[0]));
                            }
                            // One try wraps both dates. If the start date fails to parse, the end
                            // date bound is skipped too, while the eventTime bounds below are
                            // still added.
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                if (!TextUtils.isEmpty(data[1])) {
                                    BmobDate startDate = new BmobDate(sdf.parse(data[1]));
                                    query.addWhereGreaterThanOrEqualTo("createdAt", startDate);
                                }
                                if (!TextUtils.isEmpty(data[2])) {
                                    BmobDate endDate = new BmobDate(sdf.parse(data[2]));
                                    query.addWhereLessThanOrEqualTo("createdAt", endDate);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            if (!TextUtils.isEmpty(String.valueOf(data[3]))) {
                                // The eventTime bounds are passed as strings, not as BmobDate like
                                // createdAt, so the comparison runs on whatever text form that
                                // column holds.
                                query.addWhereGreaterThanOrEqualTo("eventTime", String.valueOf(data[3]));
                            }
                            if (!TextUtils.isEmpty(String.valueOf(data[4]))) {
                                query.addWhereLessThanOrEqualTo("eventTime", String.valueOf(data[4]));
                            }
                        }
                        query.findObjects(mContext, new FindListener<TbIntegral>() {
                            @Override
                            public void onSuccess(List<TbIntegral> tbIntegrals) {
                                for (TbIntegral integral : tbIntegrals) {
                                    Log.i(TAG, "------->>>createdAt:" + integral.getCreatedAt());
                                }
                                // No approved applications means an empty ranking: the list is
                                // cleared, mData is dropped and the header shows "无" and "0".
                                if (tbIntegrals == null || tbIntegrals.isEmpty()) {
                                    mDatas.clear();
                                    mData = null;
                                    mAdapter.notifyDataSetChanged();
                                    tvRank.setText("无");
                                    tvPoint.setText("0");
                                    refreshLayout.setRefreshing(false);
                                } else {
                                    // The spinner is stopped only after dealData has refilled the
                                    // list and header.
                                    dealData(tbIntegralRules, tbIntegrals);
                                    refreshLayout.setRefreshing(false);
                                }
                            }

                            @Override
                            public void onError(int i, String s) {
                                refreshLayout.setRefreshing(false);
                                showErrorLog(TAG, i, s);
                            }
                        });
                    }
                }

                @Override
                public void onError(int i, String s) {
                    refreshLayout.setRefreshing(false);
                    showErrorLog(TAG, i, s);
                }
            });
        }
    }


    /**
     * 处理数据，求积分总数
     *
     * @param tbIntegralRules 规则
     * @param tbIntegrals     申请
     */
    private void dealData(List<TbIntegralRule> tbIntegralRules, List<TbIntegral> tbIntegrals) {
        // Groups applications by applicantId through the map; if the same id carries different
        // names, the last name seen wins. Each applicant's points are summed over their
        // applications: a matching rule of type "奖励" adds its point value, and any other type
        // subtracts it. Example: an application under reward rule A worth 5 plus one under rule B
        // of another type worth 2 gives 3.
        mDatas.clear();
        Map<String, String> data = new HashMap<>();//申请人id与姓名
        for (TbIntegral integral : tbIntegrals) {
            data.put(integral.getApplicantId(), integral.getApplicant());
        }
        for (Map.Entry<String, String> item : data.entrySet()) {
            int sumPoint = 0;
            TbIntegral itemIntegral = new TbIntegral();
            for (TbIntegral integral : tbIntegrals) {
                if (item.getKey().equals(integral.getApplicantId())) {
                    for (TbIntegralRule rule : tbIntegralRules) {
                        // An application whose rule id is missing from tbIntegralRules adds
                        // nothing, so a rule filter also limits which applications count toward
                        // the sum.
                        if (integral.getiRuleId().equals(rule.getRuleId())) {
                            if ("奖励".equals(rule.getRuleType())) {
                                sumPoint = sumPoint + rule.getPoint();
                            } else {
                                sumPoint = sumPoint - rule.getPoint();
                            }
                        }
                    }
                }
            }
            itemIntegral.setApplicantId(item.getKey());
            itemIntegral.setApplicant(item.getValue());
            itemIntegral.setSumPoint(sumPoint);
            mDatas.add(itemIntegral);
        }
        // The list is sorted in place before the adapter is notified; from then on the list index
        // is the rank.
        IntegralUtil.sortPoint(mDatas);//对积分排序
        mAdapter.notifyDataSetChanged();
        // The cache is filled only when empty, so later filtered loads do not overwrite it until
        // something clears it.
        if (mCacheDatas == null || mCacheDatas.isEmpty()) {//保存数据
            mCacheDatas.clear();
            mCacheDatas.addAll(mDatas);
        }
        boolean rankAndPointChange = false;
        for (int i = 0; i < mDatas.size(); i++) {
            TbIntegral item = mDatas.get(i);
            // The current user's row is found by matching applicantId against the username. The
            // loop stops at the first match, and the header shows index + 1.
            if (item.getApplicantId().equals(mUser.getUsername())) {
                rankAndPointChange = true;
                mData = item;
                tvRank.setText(String.valueOf(i + 1));
                String point = String.valueOf(mData.getSumPoint());
                tvPoint.setText(point);
                mData.setRank(i + 1);
                // mCacheData is built only once per reset, from the first result that contains the
                // user.
                if (mCacheData == null) {
                    mCacheData = new TbIntegral();
                    mCacheData.setSumPoint(mData.getSumPoint());
                    mCacheData.setRank(mData.getRank());
                    mCacheData.setApplicant(mData.getApplicant());
                    mCacheData.setApplicantId(mData.getApplicantId());
                }
                break;
            }
        }
        // The user has no row in this result, so the header shows "无" and "0", and any earlier
        // mData keeps its identity but gets rank and points of 0.
        if (!rankAndPointChange) {//自己不在排名中
            tvRank.setText("无");
            tvPoint.setText("0");
            if (mData != null) {
                mData.setRank(0);
                mData.setSumPoint(0);
            }
        }
    }

    /**
     * 事件点击处理
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // The header opens the detail screen with mData, which may be null, together with the
        // filter parameters, but only once the user belongs to a class.
        switch (v.getId()) {
            case R.id.rl_ranking_integral_home:
                if (TextUtils.isEmpty(mUser.getiClassId())) {
                    ToastUtil.showMiddle(mContext, "请先加个班级吧");
                } else {
                    String[] data = new String[]{gson.toJson(mData), gson.toJson(mFilterParams)};
                    Intent intent = new Intent(mContext, IntegralPersonDetailActivity.class);
                    intent.putExtra(TAG, gson.toJson(data));
                    startActivity(intent);
                }
                break;
            case R.id.ibtn_right_top_bar:
                menuClick(v);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the current user on every resume, so the class id checks and the username match
        // use the latest user data.
        mUser = TbUser.getCurrentUser(mContext, TbUser.class);
    }

    /**
     * 菜单的点击事件
     *
     * @param v
     */
    private void menuClick(View v) {
        List<String> items = new ArrayList<>();
        items.add("申请积分");
        items.add("申请进度");
        items.add("奖罚规则");
        items.add("筛选数据");
        items.add("清除筛选");
        // Positions 5 and 6 exist only when mPermission contains "1"; the click switch below
        // matches positions to the order of this list.
        if (mPermission.contains("1")) {
            items.add("处理申请");
            items.add("奖罚同学");
        }
        CommonAdapter<String> adapter = new CommonAdapter<String>(mContext, items, R.layout.lv_item_pw_menu) {
            @Override
            public void convert(ViewHolder helper, String item) {
                helper.setText(R.id.tv_item_pw_menu, item);
                ImageView ivItemDot = helper.getView(R.id.iv_dot_item_pw_menu);
                // Only the "处理申请" row copies the top bar's red dot; every other row hides its dot.
                if (item.equals("处理申请")) {
                    if (ivDot.getVisibility() == View.VISIBLE) {
                        ivItemDot.setVisibility(View.VISIBLE);
                    } else {
                        ivItemDot.setVisibility(View.INVISIBLE);
                    }
                } else {
                    ivItemDot.setVisibility(View.INVISIBLE);
                }
            }
        };
        final PWMenu pwMenu = new PWMenu(mContext, adapter);
        pwMenu.show(v, 4);
        pwMenu.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pwMenu.dismiss();
                // Every menu action, clearing the filter included, needs a class id.
                if (TextUtils.isEmpty(mUser.getiClassId())) {
                    ToastUtil.showMiddle(mContext, "请先加入班级吧");
                } else {
                    Intent intent;
                    switch (position) {
                        case 0:
                            intent = new Intent(mContext, IntegralApplyActivity.class);
                            startActivity(intent);
                            break;
                        case 1:
                            intent = new Intent(mContext, IntegralApplyListActivity.class);
                            startActivity(intent);
                            break;
                        case 2:
                            intent = new Intent(mContext, IntegralRuleActivity.class);
                            startActivity(intent);
                            break;
                        case 3:
                            intent = new Intent(mContext, IntegralFilterActivity.class);
                            // The filter conditions come back through onActivityResult under
                            // REQUEST_CODER_FILTER.
                            startActivityForResult(intent, REQUEST_CODER_FILTER);
                            break;
                        case 4:
                            // Clearing does the same reset as a swipe refresh. isFilter itself
                            // stays true afterwards.
                            if (isFilter) {
                                mCacheDatas.clear();
                                mCacheData = null;
                                mFilterParams = null;
                                refreshData(null);
                            } else {
                                ToastUtil.showShort(mContext, "你并没有进行筛选");
                            }
                            break;
                        case 5:
                            intent = new Intent(mContext, IntegralApplyListActivity.class);
                            // Opens the same application list as position 1, but with a true
                            // boolean under TAG.
                            intent.putExtra(TAG, true);
                            startActivity(intent);
                            break;
                        case 6:
                            intent = new Intent(mContext, IntegralApplyActivity.class);
                            intent.putExtra(TAG, TITLE_SIX);
                            // After the add screen returns RESULT_OK, the ranking is reloaded.
                            startActivityForResult(intent, REQUEST_CODE_ADD);
                            break;
                    }
                }
            }
        });

    }

    /**
     * 请求码就是发起该请求的那个activity的请求码，
     * data携带的就是目标activity传回的数据
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, so cancelling the filter screen keeps the
        // current ranking.
        if (resultCode == RESULT_OK) {
            String[] array;
            switch (requestCode) {
                case REQUEST_CODER_FILTER:
                    array = data.getStringArrayExtra("IntegralFilterActivity");//获取筛选条件
                    // Index 5 carries a marker: "data_not_change" triggers a full reset, and
                    // anything else loads with the new conditions. Either way the returned array
                    // is then kept as mFilterParams.
                    if ("data_not_change".equals(array[5])) {
                        mCacheDatas.clear();
                        mCacheData = null;
                        mFilterParams = null;
                        refreshData(null);
                    } else {
                        refreshData(array);
                        isFilter = true;
                    }
                    mFilterParams = array;
                    break;
                case REQUEST_CODE_ADD:
                    // Reloads with null, which means no filter conditions, after an add.
                    refreshData(null);
                    break;
            }
        }
    }
}
