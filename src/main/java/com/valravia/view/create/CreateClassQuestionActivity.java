/*
 * Lets the user pick a join question from a fixed list, or write their own, and enter its answer,
 * then returns both. initData builds the question list and reads an optional [question, answer]
 * array from the extra keyed "ManageConditionActivity". initView preselects the spinner from that
 * array and shows the custom question field only when the last entry, the custom option, is
 * chosen. onClick checks both fields and returns [empty, question, answer] under TAG, leaving
 * element 0 for the caller to fill.
 */
package com.valravia.view.create;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.valravia.R;
import com.valravia.adapter.CommonAdapter;
import com.valravia.adapter.ViewHolder;
import com.valravia.utils.ToastUtil;
import com.valravia.view.BaseActivity;
import com.valravia.widget.TopBarWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建班级时选择问题
 * 功能：服务于创建班级时设置问题与答案
 */
public class CreateClassQuestionActivity extends BaseActivity implements View.OnClickListener {
    //常量
    private static final String CUSTOM_QUESTION = "自定义问题";

    /**
     * 常量
     */
    public static final String TAG = "CreateClassQuestionActivity";

    /**
     * 变量
     */
    private List<String> mDatas = new ArrayList<>();
    private String question = "";
    private String answer = "";
    private String spQuestion;
    /**
     * -2 means no preset was passed. -1 means the preset question is not in the fixed list, so it
     * was a custom one. 0 or more is the row of that question.
     */
    private int mPosition = -2;//保存问题选中的对象

    /**
     * views
     */
    private EditText etQuestion;
    private EditText etAnswer;

    /**
     * 生命周期开始
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_class_question);

        initData();
        initView();
    }

    private void initData() {
        mDatas.add("班主任的名字是？");
        mDatas.add("班长的学号是？");
        mDatas.add("最重的人的名字是？");
        mDatas.add("班花的寝室号是？");
        mDatas.add("教英语的老师名字是？");
        // 设置最后一个是自定义问题
        mDatas.add(CUSTOM_QUESTION);

        String[] data = getIntent().getStringArrayExtra("ManageConditionActivity");
        if (data != null) {
            question = data[0];
            answer = data[1];
            // indexOf compares with equals, so a preset that exactly matches a listed question
            // selects that row, and any other text gives -1.
            mPosition = mDatas.indexOf(question);
        }
    }

    private void initView() {
        TopBarWidget stbw = (TopBarWidget) findViewById(R.id.tbw_create_class_question);
        stbw.setTitle("选择问题");
        stbw.setBackButton(this);
        ImageButton iBtnOk = stbw.getRightButton(R.drawable.btn_ok);
        iBtnOk.setOnClickListener(this);
        CommonAdapter<String> adapter = new CommonAdapter<String>(mContext, mDatas, R.layout.lv_item_single_text_common) {
            @Override
            public void convert(ViewHolder helper, String item) {
                helper.setText(R.id.tv_content_lv_common, item);
            }
        };

        // 找到操作对象
        final TextView tvQuestion = (TextView) findViewById(R.id.tv_question_create_class_question);
        etQuestion = (EditText) findViewById(R.id.et_question_create_class_question);
        etAnswer = (EditText) findViewById(R.id.et_answer_create_class_question);
        Spinner spinner = (Spinner) findViewById(R.id.sp_create_class_question);
        spinner.setAdapter(adapter);
        if (mPosition != -2) {
            if (mPosition == -1) {
                // 由系统设置跳转过来，设置的自定义问题
                spinner.setSelection(mDatas.indexOf(CUSTOM_QUESTION), true);
                etQuestion.setVisibility(View.VISIBLE);
                tvQuestion.setVisibility(View.VISIBLE);
                etQuestion.setText(question);
            } else {
                spinner.setSelection(mPosition, true);
            }
            etAnswer.setText(answer);
            // This selection is made before the listener below is set, so it is read here.
            spQuestion = (String) spinner.getSelectedItem();
        }
        // Moves the cursor to the end of any preset text in both fields.
        etQuestion.setSelection(etQuestion.length());
        etAnswer.setSelection(etAnswer.length());


        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Without a preset question the spinner also calls this for its first
                // selection, so onClick has a value to read.
                spQuestion = mDatas.get(position);
                if (CUSTOM_QUESTION.equals(spQuestion)) {
                    tvQuestion.setVisibility(View.VISIBLE);
                    etQuestion.setVisibility(View.VISIBLE);
                } else {
                    tvQuestion.setVisibility(View.GONE);
                    // Leaving the custom entry clears the typed question, so going back to it
                    // starts empty.
                    etQuestion.setText("");
                    etQuestion.setVisibility(View.GONE);
                }
            }


            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onClick(View v) {

        String answer = etAnswer.getText().toString();
        // These locals hide the preset fields. The question comes from the spinner, unless the
        // custom entry is chosen, in which case the typed text is used.
        String question = spQuestion;
        if (CUSTOM_QUESTION.equals(spQuestion)) {
            question = etQuestion.getText().toString();
        }
        // A blank or whitespace-only question or answer is rejected with a toast, and the screen
        // stays open. The question is checked first.
        if ("".trim().equals(question.trim())) {
            ToastUtil.showShort(mContext, "问题不能为空");
        } else if ("".trim().equals(answer.trim())) {
            ToastUtil.showShort(mContext, "答案不能为空");
        } else {
            // 处理返回数据
            String[] returnData = new String[3];

            // Left empty here; CreateClassChooseActivity overwrites this slot with the join
            // condition label.
            returnData[0] = "";
            returnData[1] = question;
            returnData[2] = answer;

            Intent intent = getIntent();
            intent.putExtra(TAG, returnData);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }


}
