/*
 * Shows one points application passed in by the caller, looks up its rule title remotely, and lets
 * the user act on it by role. A non-manager can delete an application that has not been agreed to.
 * A manager can set its type to agreed or refused and then send the applicant a notification. Each
 * action asks for confirmation in a WarnDialog, runs a Bmob call, and on success sets RESULT_OK so
 * the caller knows the record changed.
 */
package com.valravia.view.integral;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.valravia.R;
import com.valravia.dialog.WarnDialog;
import com.valravia.domain.TbIntegral;
import com.valravia.domain.TbIntegralRule;
import com.valravia.domain.TbNotify;
import com.valravia.utils.SystemUtil;
import com.valravia.view.BaseActivity;
import com.valravia.widget.ItemBarWidget;
import com.valravia.widget.TopBarWidget;

import java.util.List;

/**
 * @providedFunctions 1.查看申请记录；2.删除申请；3.处理申请
 */

public class IntegralDealApplyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used both as the intent extra key that carries the application and as the log tag.
     */
    public static final String TAG = "IntegralDealApplyActivity";
    private TbIntegral mIntegral;
    private ItemBarWidget ibwRule, ibwCertifier, ibwType, ibwEventTime, ibwApplyTime;
    private TextView tvApplicant,tvContent;
    /**
     * Copied once from the static flag on IntegralApplyListActivity, so the role is whatever that
     * screen last set.
     */
    private boolean isManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_deal_apply);
        // initData must run before initView because initView reads mIntegral and isManager; the
        // rule title reaches ibwRule only when the asynchronous query returns.
        initData();
        initView();
        fillData();
    }

    /**
     * 初始化数据
     */

    private void initData() {
        // The caller must put a serialized TbIntegral under TAG; every later method dereferences
        // it.
        mIntegral = (TbIntegral) getIntent().getSerializableExtra(TAG);
        isManager=IntegralApplyListActivity.isManager;
        mLoadDialog.show("获取规则中...");
        BmobQuery<TbIntegralRule> query = new BmobQuery<>();
        // Matches on the application's rule id, and the success callback shows the title of the
        // first match; if no rule matches, the rule row keeps its layout default.
        query.addWhereEqualTo("ruleId", mIntegral.getiRuleId());
        query.findObjects(mContext, new FindListener<TbIntegralRule>() {
            @Override
            public void onSuccess(List<TbIntegralRule> list) {
                if (list!=null&&!list.isEmpty()) {
                    ibwRule.setContent(list.get(0).getTitle());
                }
                mLoadDialog.dismiss();
            }

            @Override
            public void onError(int i, String s) {
                mLoadDialog.dismiss("获取规则失败");
                showErrorLog(TAG,i,s);
            }
        });
    }

    /**
     * 初始化控件
     */

    private void initView() {
        TopBarWidget tbw = (TopBarWidget) findViewById(R.id.tbw_integral_deal_apply);
        tbw.setBackButton(this);
        //不是负责人且申请未被同意时,显示删除按钮
        if (!isManager&&!"已同意".equals(mIntegral.getType())) {
            tbw.getRightButton(R.drawable.btn_delete2).setOnClickListener(this);
        }
        //积分规则
        ibwRule = (ItemBarWidget) findViewById(R.id.ibw_rule_integral_deal_apply);
        //申请人
        ItemBarWidget ibwApplicant = (ItemBarWidget) findViewById(R.id.ibw_applicant_integral_deal_apply);
        // Kept as a TextView rather than through setContent so fillData can shrink its font for
        // long values.
        tvApplicant = ibwApplicant.getContentView();
        //审核员
        ibwCertifier = (ItemBarWidget) findViewById(R.id.ibw_certifier_integral_deal_apply);
        //事件时间
        ibwEventTime = (ItemBarWidget) findViewById(R.id.ibw_event_time_integral_deal_apply);
        //申请时间
        ibwApplyTime = (ItemBarWidget) findViewById(R.id.ibw_apply_time_integral_deal_apply);
        //申请类型
        ibwType = (ItemBarWidget) findViewById(R.id.ibw_type_integral_deal_apply);
        //事件内容
        tvContent= (TextView) findViewById(R.id.tv_content_integral_deal_apply);

        //是否是负责人,设置是否显示处理区
        if (isManager) {
            findViewById(R.id.ll_integral_deal_apply).setVisibility(View.VISIBLE);
            //拒绝按钮
            findViewById(R.id.btn_refuse_integral_deal_apply).setOnClickListener(this);
            //同意按钮
            findViewById(R.id.btn_agree_integral_deal_apply).setOnClickListener(this);
        }
    }

    /**
     * 填充数据
     */

    private void fillData() {
        // The applicant's name and id are shown as name(id); a four-character name with a
        // six-character id gives twelve characters, which is over 10, so the font drops to 16.
        String applicant = mIntegral.getApplicant() + "(" + mIntegral.getApplicantId() + ")";
        if (applicant.length() > 10) {
            tvApplicant.setTextSize(16);
        }
        tvApplicant.setText(applicant);
        // For a createdAt of the form yyyy-MM-dd HH:mm:ss, characters 5 to 15 keep MM-dd HH:mm and
        // drop the year and seconds.
        ibwApplyTime.setContent(mIntegral.getCreatedAt().substring(5,16));
        ibwEventTime.setContent(mIntegral.getEventTime());
        ibwCertifier.setContent(mIntegral.getCertifier());
        ibwType.setContent(mIntegral.getType());
        tvContent.setText(mIntegral.getEventContent());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //拒绝按钮
            case R.id.btn_refuse_integral_deal_apply:
                // The second argument is the type string written to the record, which is the same
                // value initView compares against to hide the delete button.
                dealApply("确定回绝该申请？","已拒绝");
                break;
            //同意按钮
            case R.id.btn_agree_integral_deal_apply:
                dealApply("确定同意该申请？","已同意");
                break;
            //删除该申请
            case R.id.ibtn_right_top_bar:
                // This id belongs to the top bar's right button, which initView only wires up for
                // non-managers on applications not yet agreed to.
                deleteApply();
                break;
        }
    }

    /**
     *删除该申请
     */

    private void deleteApply() {
        WarnDialog dialog = new WarnDialog(mContext, new WarnDialog.OnOKClickListener() {
            @Override
            public void onClick() {
                mLoadDialog.show("正在删除该申请...");
                // Deletes by the object id of the passed-in record; the dialog is dismissed and
                // the screen stays open on failure.
                mIntegral.delete(mContext, mIntegral.getObjectId(), new DeleteListener() {
                    @Override
                    public void onSuccess() {
                        mLoadDialog.dismiss("删除成功");
                        // RESULT_OK tells the caller to reload its list, since this record no
                        // longer exists.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        mLoadDialog.dismiss("删除失败");
                        showErrorLog(TAG, i, s);
                    }
                });
            }
        });
        dialog.setMsg("确定要删除该记录？").show();
    }

    /**
     * 同意申请或回绝申请
     */

    private void dealApply(String msg, final String type) {
        WarnDialog dialog = new WarnDialog(mContext, new WarnDialog.OnOKClickListener() {
            @Override
            public void onClick() {
                mLoadDialog.show("正在处理该申请...");
                // A fresh object carrying only the new type is updated against the existing object
                // id, so the other fields of the stored application are not part of this update.
                TbIntegral integral = new TbIntegral();
                integral.setType(type);
                integral.update(mContext, mIntegral.getObjectId(), new UpdateListener() {
                    @Override
                    public void onSuccess() {
                        // The result is set before the notification is saved, so the caller
                        // refreshes even if the notification fails.
                        setResult(RESULT_OK);
                        //发通知
                        TbNotify tbNotify = new TbNotify();
                        // The notification goes from the current user to the applicant, within the
                        // current user's class, and gets its own UUID-based id.
                        tbNotify.setNotifyId(SystemUtil.getIdByUUID());
                        tbNotify.setContent("你的积分申请已被处理");
                        tbNotify.setType("申请积分");
                        tbNotify.setSender(mUser.getRealName());
                        tbNotify.setSenderId(mUser.getUsername());
                        tbNotify.setReceiver(mIntegral.getApplicant());
                        tbNotify.setReceiverId(mIntegral.getApplicantId());
                        tbNotify.setiClassId(mUser.getiClassId());
                        tbNotify.save(mContext,new SaveListener() {
                            @Override
                            public void onSuccess() {
                                mLoadDialog.dismiss("处理成功");
                                //结束该页
                                finish();
                            }

                            @Override
                            public void onFailure(int i, String s) {
                                // A failed notification still closes the screen, because the type
                                // update has already succeeded.
                                mLoadDialog.dismiss();
                                finish();
                                showErrorLog(TAG,i,s);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        // On a failed update the screen stays open and no notification is sent.
                        mLoadDialog.dismiss("处理失败");
                        showErrorLog(TAG, i, s);
                    }
                });
            }
        });
        dialog.setMsg(msg).show();
    }
}
