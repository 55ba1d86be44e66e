/*
 * Shows a question supplied by the launching screen and checks the user's typed answer against the
 * expected one. The caller starts it for a result with a two-element string array. Only an exact
 * match returns RESULT_OK with a true flag. A wrong answer keeps the screen open and shows a
 * toast.
 */
package com.valravia.view.join;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valravia.R;
import com.valravia.utils.ToastUtil;
import com.valravia.view.BaseActivity;
import com.valravia.widget.TopBarWidget;

public class ApplyCheckActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "ApplyCheckActivity";

    private EditText etAnswer;//答案
    private String mQuestion;//问题
    private String mAnswer;//答案

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_check);

        // initData must run first, because initView writes mQuestion into the question text view.
        initData();
        initView();
    }

    private void initData() {
        // Expects a string array stored under the key TAG, with the question at index 0 and the
        // answer at index 1. A missing extra or a shorter array throws here.
        String[] data = getIntent().getStringArrayExtra(TAG);

        mQuestion = data[0];
        mAnswer = data[1];
    }

    private void initView() {
        TopBarWidget tbwTitle = (TopBarWidget) findViewById(R.id.tbw_apply_check);
        tbwTitle.setBackButton(this);
        ImageButton iBtnOk = tbwTitle.getRightButton(R.drawable.btn_ok);
        iBtnOk.setOnClickListener(this);

        TextView tvQuestion = (TextView) findViewById(R.id.tv_question_apply_check);
        etAnswer = (EditText) findViewById(R.id.et_answer_apply_check);
        //设置问题
        tvQuestion.setText(mQuestion);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case (R.id.ibtn_right_top_bar):  //点击完成
                String str = etAnswer.getText().toString();
                // The comparison is exact, untrimmed and case-sensitive, so typing "abc " against
                // the answer "abc" counts as wrong.
                if (!str.equals(mAnswer)) {
                    ToastUtil.showShort(mContext, "答案错误");
                } else {
                    Log.i(TAG, "获取数据完毕");
                    Intent intent = getIntent();
                    // The launching intent is reused as the result, carrying a true boolean under
                    // the TAG key.
                    intent.putExtra(TAG, true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

}
