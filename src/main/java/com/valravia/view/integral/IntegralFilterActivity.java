/*
 * Collects filter conditions for points applications and returns them to the caller instead of
 * querying. Four date views open a DateDialog, and the rule view opens CommonListActivity with the
 * class's rule titles, which are fetched once and then cached. Each view starts on a sentinel
 * label meaning unset, and the reset button restores those labels and clears the flags. On query,
 * each view that is off its sentinel counts as set, the two date ranges are checked, and a
 * six-string array is put back into the launching intent under TAG with RESULT_OK.
 */
package com.valravia.view.integral;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.valravia.R;
import com.valravia.dialog.DateDialog;
import com.valravia.domain.TbIntegralRule;
import com.valravia.utils.TimeUtil;
import com.valravia.utils.ToastUtil;
import com.valravia.view.BaseActivity;
import com.valravia.view.common.CommonListActivity;
import com.valravia.widget.TopBarWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分申请筛选
 */
public class IntegralFilterActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "IntegralFilterActivity";
    private TextView tvApplyStart, tvApplyEnd, tvEventStart, tvEventEnd, tvRule;
    /**
     * Request code that routes the rule picker's reply in onActivityResult.
     */
    private static final int REQUEST_CODE_RULE = 0x0;
    /**
     * These three labels are the unset markers; queryClick compares view text against them to
     * decide whether a condition was chosen.
     */
    private static final String VALUE_INIT_START_TIME = "最初";
    private static final String VALUE_INIT_END_TIME = "最后";
    private static final String VALUE_INIT_RULE = "不限";
    /**
     * Set in queryClick when a view is off its sentinel and cleared only by the reset button.
     */
    private boolean ruleChange = false, applyStartChange = false, applyEndChange = false,
            eventStartChange = false, eventEndChange = false;
    //规则ID
    private String mRuleId;

    /**
     * Sent as the last element of the result so the caller can tell whether any date or rule was
     * picked since the last reset.
     */
    public static final String DATA_IS_CHANGE = "data_is_change";
    public static final String DATA_NOT_CHANGE = "data_not_change";
    private String isDataChange = DATA_NOT_CHANGE;
    //规则对象集合
    private List<TbIntegralRule> rules = new ArrayList<TbIntegralRule>();
    //规则名称字符串集合
    private List<String> ruleStrList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_query);
        initView();
    }

    /**
     * 初始化控件
     */

    private void initView() {
        TopBarWidget tbw = (TopBarWidget) findViewById(R.id.tbw_integral_query);
        tbw.setBackButton(this);
        //申请开始时间
        tvApplyStart = (TextView) findViewById(R.id.tv_apply_start_time_integral_query);
        //申请结束时间
        tvApplyEnd = (TextView) findViewById(R.id.tv_apply_end_time_integral_query);
        //事件开始时间
        tvEventStart = (TextView) findViewById(R.id.tv_event_start_time_integral_query);
        //事件结束时间
        tvEventEnd = (TextView) findViewById(R.id.tv_event_end_time_integral_query);
        //规则
        tvRule = (TextView) findViewById(R.id.tv_rule_integral_query);
        //查询按钮
        Button btnOK = (Button) findViewById(R.id.btn_query_integral_query);
        //重置按钮
        Button btnReset = (Button) findViewById(R.id.btn_reset_integral_query);

        //给可点击控件设置点击事件监听
        tvApplyStart.setOnClickListener(this);
        tvApplyEnd.setOnClickListener(this);
        tvEventStart.setOnClickListener(this);
        tvEventEnd.setOnClickListener(this);
        tvRule.setOnClickListener(this);
        btnOK.setOnClickListener(this);
        btnReset.setOnClickListener(this);
    }

    @Override
    public void onClick(final View view) {

        switch (view.getId()) {
            //申请开始时间
            // 申请结束时间
            // 事件开始时间
            // 事件结束时间
            case R.id.tv_apply_start_time_integral_query:
            case R.id.tv_apply_end_time_integral_query:
            case R.id.tv_event_start_time_integral_query:
            case R.id.tv_event_end_time_integral_query:
                // The callback writes the picked date into whichever of the four views was tapped,
                // so one handler serves all of them.
                new DateDialog(mContext, new DateDialog.DateCallBack() {
                    @Override
                    public void onClick(String time) {
                        ((TextView) view).setText(time);
                        isDataChange = DATA_IS_CHANGE;
                    }
                }, "hid_hour_minute");
                break;
            //规则
            case R.id.tv_rule_integral_query:
                getRules();
                break;
            //重置
            case R.id.btn_reset_integral_query:
                // Restores every sentinel and flag, so the next query reports all conditions as
                // unset and the data as unchanged.
                tvRule.setText(VALUE_INIT_RULE);
                tvApplyStart.setText(VALUE_INIT_START_TIME);
                tvApplyEnd.setText(VALUE_INIT_END_TIME);
                tvEventStart.setText(VALUE_INIT_START_TIME);
                tvEventEnd.setText(VALUE_INIT_END_TIME);

                ruleChange = false;
                applyStartChange = false;
                applyEndChange = false;
                eventStartChange = false;
                eventEndChange = false;
                isDataChange = DATA_NOT_CHANGE;
                break;
            //查询
            case R.id.btn_query_integral_query:
                queryClick();
                break;
        }
    }

    /**
     * 获取所有的规则
     */

    private void getRules() {
        // Rules are fetched only while the cache is empty; later taps reuse rules and ruleStrList
        // without a network call.
        if (rules == null || rules.isEmpty()) {
            mLoadDialog.show("获取规则中...");
            BmobQuery<TbIntegralRule> query = new BmobQuery<>();
            query.addWhereEqualTo("iClassId", mUser.getiClassId());
            // Only ruleId and title are requested, because the picker shows titles and the result
            // needs only the id.
            query.addQueryKeys("ruleId,title");
            query.findObjects(mContext, new FindListener<TbIntegralRule>() {
                @Override
                public void onSuccess(List<TbIntegralRule> list) {
                    if (list == null || list.isEmpty()) {
                        mLoadDialog.dismiss("没有规则");
                    } else {
                        rules = list;
                        for (TbIntegralRule r : list) {
                            // Titles are added in the same order as the rules list, so an index
                            // from the picker selects the matching entry in both lists.
                            ruleStrList.add(r.getTitle());
                        }
                        mLoadDialog.dismiss();
                        // CommonListActivity gets a two-element array holding the list heading and
                        // the titles encoded as a JSON array.
                        String[] strs = new String[]{"规则列表", gson.toJson(ruleStrList)};
                        Intent intent = new Intent(mContext, CommonListActivity.class);
                        intent.putExtra("CommonListActivity", strs);
                        startActivityForResult(intent, REQUEST_CODE_RULE);
                    }
                }

                @Override
                public void onError(int i, String s) {
                    mLoadDialog.dismiss("获取规则失败");
                    showErrorLog(TAG, i, s);
                }
            });
        } else {
            // Cached path: the picker is opened with the same payload and no query is made.
            String[] strs = new String[]{"规则列表", gson.toJson(ruleStrList)};
            Intent intent = new Intent(mContext, CommonListActivity.class);
            intent.putExtra("CommonListActivity", strs);
            startActivityForResult(intent, REQUEST_CODE_RULE);
        }
    }

    /**
     * 查询按钮的点击事件
     */

    private void queryClick() {
        //读取当前筛选条件
        String applyStart = tvApplyStart.getText().toString();
        String applyEnd = tvApplyEnd.getText().toString();
        String eventStart = tvEventStart.getText().toString();
        String eventEnd = tvEventEnd.getText().toString();
        //如果申请开始时间已更改
        if (!VALUE_INIT_START_TIME.equals(applyStart)) {
            // The apply range is widened to whole days, so a start day D becomes D 00:00:00 and an
            // end day D becomes D 23:59:59, which includes the whole end day.
            applyStart += " 00:00:00";
            applyStartChange = true;
        }
        // Event times are only marked as set and are not padded with a time of day.
        if (!VALUE_INIT_START_TIME.equals(eventStart)) {
            eventStartChange = true;
        }
        //如果申请结束时间已更改
        if (!VALUE_INIT_END_TIME.equals(applyEnd)) {
            applyEnd += " 23:59:59";
            applyEndChange = true;
        }
        if (!VALUE_INIT_END_TIME.equals(eventEnd)) {
            eventEndChange = true;
        }
        //如果规则已更改
        if (!VALUE_INIT_RULE.equals(tvRule.getText().toString())) {
            ruleChange = true;
        }

        //如果申请时间区间有误
        if (applyStartChange && applyEndChange && TimeUtil.isLeftBig(applyStart, applyEnd)) {
            Log.i(TAG, "------->>>applyStart:" + applyStart);
            Log.i(TAG, "------->>>applyEnd:" + applyEnd);
            ToastUtil.showShort(mContext, "申请时间区间有误");
            //如果事件时间区间有误
        } else if (eventStartChange && eventEndChange && TimeUtil.isLeftBig(eventStart, eventEnd)) {
            ToastUtil.showShort(mContext, "事件时间区间有误");

        } else {
            // Each condition that was not set goes out as an empty string, so the caller can treat
            // empty as no limit.
            if (!ruleChange) {
                mRuleId = "";
            }
            if (!applyStartChange) {
                applyStart = "";
            }
            if (!applyEndChange) {
                applyEnd = "";
            }
            if (!eventStartChange) {
                eventStart = "";
            }
            if (!eventEndChange) {
                eventEnd = "";
            }
            // Result order is rule id, apply start, apply end, event start, event end, change
            // flag.
            String[] strs = new String[]{mRuleId, applyStart, applyEnd, eventStart, eventEnd,isDataChange};
            // The launching intent is reused as the result intent, with the array placed under
            // this class's TAG.
            Intent intent = getIntent();
            intent.putExtra(TAG, strs);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * startActivityForResult的回调,根据返回的位置设置规则的名称及ID
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //如果返回的结果有效，进行相应处理
        if (resultCode == RESULT_OK) {
            //错误码默认值
            int indexDefValue = -1;
            switch (requestCode) {
                //选择规则
                case REQUEST_CODE_RULE:
                    // The picker returns the chosen position, or -1 when none was chosen, which
                    // leaves the current rule unchanged.
                    int index = data.getIntExtra("CommonListActivity", indexDefValue);
                    //若已选择了规则
                    if (index != indexDefValue) {
                        // Picking the third entry returns 2, so the view shows ruleStrList.get(2)
                        // and mRuleId becomes rules.get(2).getRuleId().
                        tvRule.setText(ruleStrList.get(index));
                        mRuleId = rules.get(index).getRuleId();
                        isDataChange = DATA_IS_CHANGE;
                    }
                    break;
            }
        }
    }
}
