/*
 * Lets the user set one of three criteria for joining their class and saves the choice on the
 * class record in Bmob. initData fetches the class by the user's class id, keeps the record along
 * with its question and answer, and marks the current criterion through showImage. Two of the text
 * rows call updateCondition directly. The question row first goes through
 * CreateClassQuestionActivity and comes back via onActivityResult. The marker icon moves only
 * after the server update succeeds.
 */
package com.valravia.view.manage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.valravia.R;
import com.valravia.domain.TbClass;
import com.valravia.utils.ToastUtil;
import com.valravia.view.BaseActivity;
import com.valravia.view.create.CreateClassQuestionActivity;
import com.valravia.widget.TopBarWidget;

import java.util.List;

/**
 * 【管理入班条件】
 */
public class ManageConditionActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "ManageConditionActivity";
    private static final int REQUEST_CODE_QUESTION = 0;

    /**
     * Each icon belongs to one criterion, and showImage leaves at most one of them visible.
     */
    private ImageView ivNobody, ivAnybody, ivQuestion;

    /**
     * Class record loaded by initData; it stays null until that query succeeds.
     */
    private TbClass mClass;

    /**
     * Question and answer are cached from the loaded class and replaced by what the question
     * editor returns, so updateCondition can write them back.
     */
    private String question;

    private String answer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_condition);
        initData();
        initView();
    }

    private void initData() {
        BmobQuery<TbClass> query = new BmobQuery<>();
        query.addWhereEqualTo("classId", mUser.getiClassId());
        query.findObjects(mContext, new FindListener<TbClass>() {
            @Override
            public void onSuccess(final List<TbClass> list) {
                mClass = list.get(0);
                showImage(list.get(0).getCriteria());
                question = list.get(0).getQuestion();
                answer = list.get(0).getAnswer();
            }

            @Override
            public void onError(int i, String s) {
                showErrorLog(TAG, i, s);
                ToastUtil.showShort(mContext, "处理数据失败，请检查网络");
            }
        });
    }

    /**
     * Hides all three icons, then shows the one whose label equals type; a value matching no case
     * leaves every icon hidden, while null only shows the error toast and leaves the icons as they
     * were.
     */
    public void showImage(String type) {
        if (type == null) {
            ToastUtil.showShort(mContext, "处理数据失败，请检查网络");
            return;
        }

        ivNobody.setVisibility(View.INVISIBLE);
        ivAnybody.setVisibility(View.INVISIBLE);
        ivQuestion.setVisibility(View.INVISIBLE);

        switch (type) {
            case "不允许加入":
                ivNobody.setVisibility(View.VISIBLE);
                break;
            case "允许任何人加入":
                ivAnybody.setVisibility(View.VISIBLE);
                break;
            case "仅允许正确回答问题":
                ivQuestion.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void initView() {
        TopBarWidget topBarWidget = (TopBarWidget) findViewById(R.id.tbw_manage_condition);
        topBarWidget.setBackButton(this);

        TextView tvAnybody = (TextView) findViewById(R.id.tv_anybody_manage_condition);
        TextView tvQuestion = (TextView) findViewById(R.id.tv_question_manage_condition);
        TextView tvNobody = (TextView) findViewById(R.id.tv_nobody_manage_condition);

        // These labels are the same literals that showImage and updateCondition compare against,
        // so they must stay identical.
        tvAnybody.setText("允许任何人加入");
        tvQuestion.setText("仅允许正确回答问题");
        tvNobody.setText("不允许加入");

        tvAnybody.setOnClickListener(this);
        tvQuestion.setOnClickListener(this);
        tvNobody.setOnClickListener(this);

        ivAnybody = (ImageView) findViewById(R.id.iv_anybody_manage_condition);
        ivQuestion = (ImageView) findViewById(R.id.iv_question_manage_condition);
        ivNobody = (ImageView) findViewById(R.id.iv_nobody_manage_condition);
    }

    @Override
    public void onClick(View v) {
        // Slot 0 carries the criterion label, or the current question when the editor is opened,
        // in which case slot 1 holds the answer.
        String[] data = new String[3];
        switch (v.getId()) {
            case R.id.tv_anybody_manage_condition:
                data[0] = "允许任何人加入";
                updateCondition(data);
                break;
            case R.id.tv_question_manage_condition:
                // The question option does not update right away; the editor opens with the cached
                // question and answer, and saving happens in onActivityResult.
                Intent intent = new Intent(mContext, CreateClassQuestionActivity.class);
                data[0] = question;
                data[1] = answer;
                intent.putExtra(TAG, data);
                startActivityForResult(intent, REQUEST_CODE_QUESTION);
                break;
            case R.id.tv_nobody_manage_condition:
                data[0] = "不允许加入";
                updateCondition(data);
                break;
        }
    }

    public void updateCondition(final String[] data) {
        // The class is there only once initData's query has answered.
        if (mClass == null) {
            ToastUtil.showShort(mContext, "处理数据失败，请检查网络");
            return;
        }
        mClass.setCriteria(data[0]);
        // Question and answer are copied onto the record only for the question criterion; other
        // choices leave the stored question fields as they are.
        if ("仅允许正确回答问题".equals(data[0])) {
            mClass.setQuestion(question);
            mClass.setAnswer(answer);
        }
        mClass.update(mContext, mClass.getObjectId(), new UpdateListener() {
            @Override
            public void onSuccess() {
                // The marker follows the new value only once the server has accepted it.
                showImage(data[0]);
            }

            @Override
            public void onFailure(int i, String s) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_QUESTION:
                if (resultCode == RESULT_OK) {
                    // The returned array holds the question at index 1 and the answer at index 2;
                    // slot 0 is overwritten with the question criterion label, so updateCondition
                    // also saves the question fields.
                    String[] datas = data.getStringArrayExtra("CreateClassQuestionActivity");
                    if (datas != null) {
                        datas[0] = "仅允许正确回答问题";
                        question = datas[1];
                        answer = datas[2];
                        updateCondition(datas);
                    }
                }
                break;
        }
    }
}
