/*
 * Shows one member's approved point records: it reads a summary record and a filter array passed
 * in by the previous screen, queries the matching records, then queries the class's rules to fill
 * in each record's rule title and signed points before they reach the list adapter. The two server
 * queries are chained, so the rule query only runs when records were found, and the load dialog is
 * dismissed on every success or error path. Tapping the time or points header re-sorts the shown
 * records, and the time header also switches which date each row displays. Tapping a row opens
 * that record's detail screen.
 */
package com.valravia.view.integral;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.listener.FindListener;

import com.valravia.R;
import com.valravia.adapter.CommonAdapter;
import com.valravia.adapter.ViewHolder;
import com.valravia.domain.TbIntegral;
import com.valravia.domain.TbIntegralRule;
import com.valravia.utils.JSONUtil;
import com.valravia.view.BaseActivity;
import com.valravia.widget.TopBarWidget;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人积分明细
 */
public class IntegralPersonDetailActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "IntegralPersonDetailActivity";
    private TopBarWidget widget;
    private TextView tvRanking;
    private TextView tvPoint;
    private TextView tvTimeTitle;
    private ImageView ivTimeSort;
    private ImageView ivPointSort;
    private CommonAdapter<TbIntegral> mAdapter;
    private List<TbIntegral> mDatas = new ArrayList<>();
    private TbIntegral mData;
    /**
     * True while rows are ordered and labelled by event time; false means application time, which
     * also makes each row show its creation date instead.
     */
    private boolean isEventTimeSort = true;
    /**
     * Starts false, so the first tap on the points header switches to descending order.
     */
    private boolean isPointSortDown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_person_detail);

        // initData only starts the queries, but dealData needs mAdapter from initView, so the
        // callbacks must not run before initView returns.
        initData();
        initView();
        fillData();
    }

    private void initData() {
        // The extra is a JSON array of two strings: element 0 is the member's summary record, and
        // element 1 is itself a JSON array of filter strings.
        String json = getIntent().getStringExtra("IntegralHomeActivity");
        // With no extra, or the literal text "null", no query runs and mData stays null, so
        // fillData shows the current user's real name instead.
        if(TextUtils.isEmpty(json) || json.equals("null")) return;
        String[] data = JSONUtil.getObject(json, String[].class);
        mData = JSONUtil.getObject(data[0], TbIntegral.class);
        String[] array = JSONUtil.getObject(data[1], String[].class);

        if(mData == null) return;
        mLoadDialog.show();

        BmobQuery<TbIntegral> query = new BmobQuery<>();
        query.addWhereEqualTo("applicantId", mData.getApplicantId());
        query.addWhereEqualTo("type","已同意");
        // All matches come back in one request of at most 999 records, with no paging.
        query.setLimit(999);
        // 筛选条件：规则id、申请时间起止、事件时间起止
        if(array != null){
            if(!TextUtils.isEmpty(array[0]))
                query.addWhereEqualTo("iRuleId", array[0]);
            // Both creation-time bounds share one try block, so if the start date fails to parse,
            // the end bound is skipped too, while the event-time bounds below still apply.
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                if(!TextUtils.isEmpty(array[1])) {
                    BmobDate startDate = new BmobDate(format.parse(array[1]));
                    query.addWhereGreaterThanOrEqualTo("createdAt", startDate);
                }
                if(!TextUtils.isEmpty(array[2])) {
                    BmobDate endDate = new BmobDate(format.parse(array[2]));
                    query.addWhereLessThanOrEqualTo("createdAt", endDate);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Event-time bounds are passed as raw strings without parsing, unlike the
            // creation-time bounds.
            if(!TextUtils.isEmpty(array[3]))
                query.addWhereGreaterThanOrEqualTo("eventTime", array[3]);
            if(!TextUtils.isEmpty(array[4]))
                query.addWhereLessThanOrEqualTo("eventTime", array[4]);
        }
        // The newest event comes first, which matches the initial event-time mode.
        query.order("-eventTime");
        query.findObjects(mContext, new FindListener<TbIntegral>() {
            @Override
            public void onSuccess(final List<TbIntegral> tbIntegrals) {
                if(tbIntegrals == null || tbIntegrals.isEmpty()){
                    mLoadDialog.dismiss();
                }else{
                    // Records only carry a rule id, so this second query supplies the title, type
                    // and points. It reads only those four keys and narrows to the single filtered
                    // rule when one is set.
                    BmobQuery<TbIntegralRule> ruleBmobQuery = new BmobQuery<>();
                    ruleBmobQuery.addWhereEqualTo("iClassId", mUser.getiClassId());
                    ruleBmobQuery.addQueryKeys("title,ruleType,point,ruleId");
                    if(array != null && !TextUtils.isEmpty(array[0])){
                        ruleBmobQuery.addWhereEqualTo("ruleId", array[0]);
                    }
                    ruleBmobQuery.findObjects(mContext, new FindListener<TbIntegralRule>() {
                        @Override
                        public void onSuccess(List<TbIntegralRule> tbIntegralRules) {
                            // When no rules are found, the fetched records are never handed to the
                            // adapter, so the list stays empty.
                            if(tbIntegralRules == null || tbIntegralRules.isEmpty()){
                                mLoadDialog.dismiss();
                            }else {
                                dealData(tbIntegrals, tbIntegralRules);
                                mLoadDialog.dismiss();
                            }
                        }

                        @Override
                        public void onError(int i, String s) {
                            showErrorLog(TAG, i, s);
                            mLoadDialog.dismiss("获取数据失败");
                        }
                    });
                }
            }

            @Override
            public void onError(int i, String s) {
                showErrorLog(TAG, i, s);
                mLoadDialog.dismiss("获取数据失败");
            }
        });

    }

    /**
     * 处理数据，将类型和内容赋给查找的数据
     * @param tbIntegrals
     * @param tbIntegralRules
     */
    private void dealData(List<TbIntegral> tbIntegrals, List<TbIntegralRule> tbIntegralRules) {

        Log.i(TAG, "-------->>>>tbIntegrals:"+tbIntegrals);
        Log.i(TAG, "-------->>>>tbIntegralRules:"+tbIntegralRules);
        // Each record is matched against every rule by id. A record with no matching rule keeps
        // whatever rule text and points it already had.
        for(int i = 0; i < tbIntegrals.size(); i++){
            for(TbIntegralRule rule : tbIntegralRules){
                if(rule.getRuleId().equals(tbIntegrals.get(i).getiRuleId())){
                    tbIntegrals.get(i).setRule(rule.getTitle());
                    String type = rule.getRuleType();
                    // A reward rule worth 5 stores +5; any other rule type stores -5.
                    if("奖励".equals(type))
                        tbIntegrals.get(i).setSumPoint(rule.getPoint());
                    else
                        tbIntegrals.get(i).setSumPoint(-rule.getPoint());
                }
            }
        }
        mAdapter.setDatas(tbIntegrals);
    }

    private void initView() {
        widget = (TopBarWidget) findViewById(R.id.tbw_integral_person_detail);
        widget.setBackButton(this);

        tvRanking = (TextView) findViewById(R.id.tv_ranking_integral_person_detail);
        tvPoint = (TextView) findViewById(R.id.tv_point_integral_person_detail);
        tvTimeTitle = (TextView) findViewById(R.id.tv_time_title_integral_person_detail);
        TextView tvPointTitle = (TextView) findViewById(R.id.tv_point_title_integral_person_detail);
        ivTimeSort = (ImageView) findViewById(R.id.iv_time_sort_integral_person_detail);
        ivPointSort = (ImageView) findViewById(R.id.iv_point_sort_integral_person_detail);
        tvTimeTitle.setOnClickListener(this);
        tvPointTitle.setOnClickListener(this);

        // Rows show a title cut to four characters plus "..", so "ABCDEFG" becomes "ABCD..". The
        // date is the first ten characters of the event or creation time, so that string must be
        // at least ten characters long.
        mAdapter = new CommonAdapter<TbIntegral>(mContext,mDatas,R.layout.lv_item_integral_person_detail) {
            @Override
            public void convert(ViewHolder helper, TbIntegral item) {
                String time = item.getEventTime();
                if(!isEventTimeSort)
                    time = item.getCreatedAt();
                String rule = item.getRule();
                if(rule.length() > 4)
                    rule = item.getRule().substring(0, 4) + "..";
                helper.setText(R.id.tv_rule_lv_item_integral_person_detail, rule);
                helper.setText(R.id.tv_time_lv_item_integral_person_detail, time.substring(0,10));
                Log.i(TAG, "--------->>>"+item.getSumPoint());
                String point = String.valueOf(item.getSumPoint());
                helper.setText(R.id.tv_point_lv_item_integral_person_detail, point);
            }
        };
        ListView lvApplies = (ListView) findViewById(R.id.lv_integral_person_detail);
        lvApplies.setAdapter(mAdapter);
        lvApplies.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, IntegralApplyDetailActivity.class);
                // The tapped record is passed under this activity's TAG as the extra key.
                intent.putExtra(TAG,mDatas.get(position));
                startActivity(intent);
            }
        });
        setLVEmptyView(lvApplies,"没有数据");
    }

    /**
     * Runs after initView because it writes into the views found there.
     */
    private void fillData() {
        if(mData != null) {
            widget.setTitle(mData.getApplicant());
            tvPoint.setText(String.valueOf(mData.getSumPoint()));
            // A rank of 0 is displayed as "无" rather than as a number.
            if(mData.getRank() == 0)
                tvRanking.setText("无");
            else
                tvRanking.setText(String.valueOf(mData.getRank()));
        }else
            widget.setTitle(mUser.getRealName());
    }

    @Override
    public void onClick(View v) {
        // Only the icon of the last-used sort is visible. Both branches re-sort mDatas in place
        // and then refresh the adapter.
        switch (v.getId()) {
            case R.id.tv_time_title_integral_person_detail:
                // Toggling this flag also changes which timestamp convert prints, so the header
                // text, sort order and displayed dates all switch together.
                isEventTimeSort = !isEventTimeSort;
                if(isEventTimeSort){
                    tvTimeTitle.setText("事件时间");
                    IntegralUtil.sortEventTime(mDatas);
                }else{
                    tvTimeTitle.setText("申请时间");
                    IntegralUtil.sortCreateTime(mDatas);
                }
                ivTimeSort.setVisibility(View.VISIBLE);
                ivPointSort.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_point_title_integral_person_detail:
                isPointSortDown = !isPointSortDown;
                if(isPointSortDown){
                    ivPointSort.setBackgroundResource(R.drawable.sort_down);
                    IntegralUtil.sortPoint(mDatas);
                }else {
                    ivPointSort.setBackgroundResource(R.drawable.sort_up);
                    IntegralUtil.sortPointUp(mDatas);
                }
                ivTimeSort.setVisibility(View.GONE);
                ivPointSort.setVisibility(View.VISIBLE);
                mAdapter.notifyDataSetChanged();
                break;
        }
    }
}
