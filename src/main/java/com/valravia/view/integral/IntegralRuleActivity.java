/*
 * Lists the point rules of the user's class, newest update first, fetching 20 per page and loading
 * the next page when the list is scrolled to the bottom. The add button only appears when the
 * permission string contains "1". A newly made rule returned from that screen is inserted at the
 * top, and the paging offset is shifted by one. A successful return from a rule's detail screen
 * discards the loaded pages and reloads from the start.
 */
package com.valravia.view.integral;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.valravia.R;
import com.valravia.adapter.CommonAdapter;
import com.valravia.adapter.ViewHolder;
import com.valravia.domain.TbIntegralRule;
import com.valravia.utils.ToastUtil;
import com.valravia.utils.WidgetUtil;
import com.valravia.view.BaseActivity;
import com.valravia.widget.TopBarWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件名：IntegralRuleActivity
 */
public class IntegralRuleActivity extends BaseActivity {

    public static final String TAG = "IntegralRuleActivity";
    private static final int LIMIT = 20;
    private static final int REQUEST_CODE_ADD = 0;
    private static final int REQUEST_CODE_DETAIL = 1;
    private CommonAdapter<TbIntegralRule> mAdapter;
    private List<TbIntegralRule> mRules = new ArrayList<>();
    /**
     * Server offset of the next page; it grows by LIMIT after each fetched page.
     */
    private int skip = 0;
    /**
     * Set once a page comes back shorter than LIMIT, so later scrolls only show a toast.
     */
    private boolean isGetOver = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_rule);

        // Same ordering rule as below: the callback adds to mAdapter, so it must not run before
        // initView creates the adapter.
        refreshData();

        initView();
    }

    /**
     * 获取数据，查询完全部后将isGetOver改为true
     */
    private void refreshData() {
        // Without a class id, nothing is fetched and the list keeps its empty view.
        if(!TextUtils.isEmpty(mUser.getiClassId())){
            if(isGetOver)
                ToastUtil.showShort(mContext,"获取规则完毕");
            else {
                mLoadDialog.show("获取规则中...");
                BmobQuery<TbIntegralRule> query = new BmobQuery<>();
                query.addWhereEqualTo("iClassId",mUser.getiClassId());
                query.order("-updatedAt");
                query.setLimit(LIMIT);
                query.setSkip(skip);
                query.findObjects(mContext, new FindListener<TbIntegralRule>() {
                    @Override
                    public void onSuccess(List<TbIntegralRule> tbIntegralRules) {
                        // If pages of 20 and then 7 arrive, the second page sets isGetOver and
                        // skip reaches 40. If the total is an exact multiple of 20, one extra
                        // empty fetch is needed before isGetOver is set.
                        if (LIMIT > tbIntegralRules.size())
                            isGetOver = true;
                        mAdapter.addDatas(tbIntegralRules);
                        skip += LIMIT;

                        mLoadDialog.dismiss();
                    }

                    @Override
                    public void onError(int i, String s) {
                        showErrorLog(TAG, i, s);
                        mLoadDialog.dismiss("获取数据失败，请检查网络");
                    }
                });
            }
        }
    }

    private void initView() {
        TopBarWidget widget = (TopBarWidget) findViewById(R.id.tbw_integral_rule);
        widget.setBackButton(this);
        // String containment check, so any permission string that includes the character "1" shows
        // the add button.
        if(mPermission.contains("1"))
            widget.getRightButton(R.drawable.add).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, IntegralRuleMakingActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_ADD);
                }
            });

        mAdapter = new CommonAdapter<TbIntegralRule>(mContext,mRules,R.layout.lv_item_integral_rule) {
            @Override
            public void convert(ViewHolder helper, TbIntegralRule item) {
                String type = item.getRuleType();
                String point = item.getPoint() + " 分";
                helper.setText(R.id.tv_title_lv_item_integral_rule, item.getTitle());
                // Only the "惩罚" type gets a minus sign; every other type, including a null one, is
                // shown with a plus.
                if("惩罚".equals(type))
                    helper.setText(R.id.tv_point_lv_item_integral_rule, "- " + point);
                else
                    helper.setText(R.id.tv_point_lv_item_integral_rule, "+ " + point);
            }
        };
        ListView lvRule = (ListView) findViewById(R.id.lv_integral_rule);
        lvRule.setAdapter(mAdapter);
        lvRule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, IntegralRuleDetailActivity.class);
                intent.putExtra(TAG,mRules.get(position));
                startActivityForResult(intent, REQUEST_CODE_DETAIL);
            }
        });
        setLVEmptyView(lvRule, "没有规则");
        new WidgetUtil().setListViewScrollBottomListener(lvRule, new WidgetUtil.ListViewScrollBottomListener() {
            @Override
            public void scrollBottom() {
                refreshData();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(Activity.RESULT_OK == resultCode){
            if(requestCode==REQUEST_CODE_ADD){
                TbIntegralRule rule = (TbIntegralRule)data.getSerializableExtra("IntegralRuleMakingActivity");
                mAdapter.addDataFirst(rule);
                // The new rule is the most recently updated one, so it also sits first on the
                // server. Without this increment, the next page would repeat one already-shown
                // rule.
                skip++;
            }else if(REQUEST_CODE_DETAIL == requestCode){
                // An OK result from the detail screen resets paging, drops the loaded rules and
                // fetches the first page again.
                isGetOver = false;
                skip = 0;
                mRules.clear();
                refreshData();
            }
        }
    }
}
