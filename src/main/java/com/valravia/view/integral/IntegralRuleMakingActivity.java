package com.valravia.view.integral;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.bmob.v3.listener.SaveListener;

import com.valravia.R;
import com.valravia.domain.TbIntegralRule;
import com.valravia.utils.SystemUtil;
import com.valravia.utils.ToastUtil;
import com.valravia.view.BaseActivity;
import com.valravia.widget.TopBarWidget;

/**
 * 制定积分规则
 */

public class IntegralRuleMakingActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Tag passed to showErrorLog when saving fails.
     */
    public static final String TAG = "IntegralRuleMakingActivity";

    /* the title of integral rule */
    private EditText etTitle;
    /* the type of integral rule */
    private RadioGroup rgType;
    /* the point of integral rule */
    private EditText etPoint;
    /* the content of integral rule */
    private EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_rule_making);
        initView();
    }

    public void initView() {
        /* top bar */
        TopBarWidget tbw = (TopBarWidget) findViewById(R.id.tbw_integral_rule_making);
        tbw.setBackButton(this);
        ImageButton iBtnOk = tbw.getRightButton(R.drawable.btn_ok);
        iBtnOk.setOnClickListener(this);

        etTitle = (EditText) findViewById(R.id.et_title_integral_rule_making);
        rgType = (RadioGroup) findViewById(R.id.rg_type_integral_rule_making);
        // The first type is preselected so a checked radio button exists before the first tap on
        // OK.
        rgType.check(rgType.getChildAt(0).getId());
        etPoint = (EditText) findViewById(R.id.et_point_integral_rule_making);
        etContent = (EditText) findViewById(R.id.et_content_integral_rule_making);


    }

    /**
     * Reads the form, requires title and point, then saves a new rule. Content may be empty.
     */
    @Override
    public void onClick(View v) {
        /* get the data which user input */
        RadioButton rbChecked = (RadioButton) findViewById(rgType.getCheckedRadioButtonId());
        final String type = rbChecked.getText().toString();
        final String title = etTitle.getText().toString();
        final String point = etPoint.getText().toString();
        final String content = etContent.getText().toString();

        // A blank or whitespace-only title or point, or a point that is no plain number, stops
        // the save. Content is not checked.
        if("".equals(title.trim())) {
            ToastUtil.showShort(mContext, "标题不能为空");
            return;
        }
        if("".equals(point.trim())) {
            ToastUtil.showShort(mContext, "分数不能为空");
            return;
        }
        // Only plain digits that fit an int are taken as a point.
        if(!point.matches("\\d{1,9}")) {
            ToastUtil.showShort(mContext, "分数不规范");
            return;
        }

        mLoadDialog.show("制定规则中...");
        /* save the data to Bmob */
        final TbIntegralRule rule = new TbIntegralRule();
        /* use a UUID as the ruleId */
        rule.setRuleId(SystemUtil.getIdByUUID());
        rule.setUploader(mUser.getUsername());
        // Both uploader and uploaderId are set from the username.
        rule.setUploaderId(mUser.getUsername());
        rule.setiClassId(mUser.getiClassId());
        rule.setTitle(title);
        rule.setContent(content);
        rule.setRuleType(type);
        rule.setPoint(Integer.valueOf(point));
        rule.save(mContext, new SaveListener() {
            @Override
            public void onSuccess() {
                mLoadDialog.dismiss();
                // The saved rule goes back to the caller in the launching intent, under the key
                // "IntegralRuleMakingActivity".
                Intent intent = getIntent();
                intent.putExtra("IntegralRuleMakingActivity", rule);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(int i, String s) {
                showErrorLog(TAG, i, s);
                mLoadDialog.dismiss("制定失败");
            }
        });

    }


}
