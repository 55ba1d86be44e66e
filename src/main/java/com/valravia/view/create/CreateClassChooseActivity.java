/*
 * Offers one pick list for setting up a class (province, university, year or join condition) and
 * returns the choice to its caller. initData reads a JSON string array from the extra keyed
 * "CreateClassActivity". Element 0 picks the mode, and for universities element 1 is the province
 * code passed to ClientDAO. initView shows mDatas and, on a tap, returns a two-element array
 * [label, id] under TAG. Picking the question-based join condition opens
 * CreateClassQuestionActivity instead, and onActivityResult relays its answer to the caller.
 */
package com.valravia.view.create;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valravia.R;
import com.valravia.adapter.CommonAdapter;
import com.valravia.adapter.ViewHolder;
import com.valravia.dao.ClientDAO;
import com.valravia.utils.JSONUtil;
import com.valravia.utils.ToastUtil;
import com.valravia.view.BaseActivity;
import com.valravia.widget.TopBarWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 创建班级时选择
 * 功能:创建班级时选择省份、大学、年级、加入条件
 */
public class CreateClassChooseActivity extends BaseActivity {

    /**
     * Request code for the question screen; onActivityResult relays only results that carry it.
     */
    private static final int REQUEST_CODE = 0;
    public static final String TAG = "CreateClassChooseActivity";

    private String title;
    /**
     * Mode read from the caller. It decides both how the list is filled and which id a tap
     * returns.
     */
    private int requestCode;
    private List<String> mDatas = new ArrayList<>();
    /**
     * Kept so that a tapped position can be mapped back to its code. mDatas is filled from these
     * lists in the same order, so the positions line up.
     */
    private List<Map<String, Object>> provinceList;
    private List<Map<String, Object>> universityList;

    /**
     * 生命周期开始
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_class_choose);

        initData();
        initView();
    }

    private void initData() {
        ClientDAO dao = new ClientDAO(mContext);
        String jsonString = getIntent().getStringExtra("CreateClassActivity");
        if (TextUtils.isEmpty(jsonString)) {
            ToastUtil.showShort(mContext, "获取数据失败");
            finish();
        } else {

            String[] data = JSONUtil.getObject(jsonString, String[].class);
            // Modes other than 0, 1, 2 and 4 match no case, which leaves the title null and the
            // list empty.
            requestCode = Integer.parseInt("" + data[0]);

            // 0：省份  1：学校  2：年份  4：加入条件
            switch (requestCode) {
                case 0:
                    title = "选择省份";
                    provinceList = dao.getProvinces();
                    if (provinceList == null) {
                        ToastUtil.showShort(mContext, "没有数据");
                    } else {
                        for (Map<String, Object> item : provinceList) {
                            String value = item.get("pName") + "";
                            mDatas.add(value);
                        }
                    }
                    break;
                case 1:
                    title = "选择学校";
                    universityList = dao.getUniversities("" + data[1]);
                    if (universityList == null) {
                        ToastUtil.showShort(mContext, "没有数据");
                    } else {
                        for (Map<String, Object> item : universityList) {
                            String value = item.get("university") + "";
                            mDatas.add(value);
                        }
                    }
                    break;
                case 2:
                    title = "选择年份";

                    // Counts down from 18 to 1, so the list runs from "2018" at the top to "2001"
                    // at the bottom, 18 rows in all.
                    for (int i = 18; i > 0; i--) {
                        mDatas.add("" + (2000 + i));
                    }
                    break;
                case 4:
                    title = "选择加入条件";

                    mDatas.add("允许任何人加入");
                    mDatas.add("仅允许正确回答问题");
                    mDatas.add("不允许加入");
                    break;
            }
        }
    }

    private void initView() {
        TopBarWidget stbw = (TopBarWidget) findViewById(R.id.tbw_create_class_choose);
        stbw.setTitle(title);
        stbw.setBackButton(this);
        CommonAdapter<String> mAdapter = new CommonAdapter<String>(mContext, mDatas, R.layout.lv_item_single_text_common) {
            @Override
            public void convert(ViewHolder helper, String item) {
                helper.setText(R.id.tv_content_lv_common, item);
            }
        };
        ListView lv = (ListView) findViewById(R.id.lv_create_class_choose);
        lv.setAdapter(mAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = getIntent();
                String[] returnData = new String[2];
                returnData[0] = mDatas.get(position);
                switch (requestCode) {
                    // Other join conditions fall through to case 2, so, like years, they return
                    // only the label and leave element 1 null.
                    case 4:
                        if ("仅允许正确回答问题".equals(mDatas.get(position))) {
                            // 跳转到设置问题和答案的界面
                            intent = new Intent(mContext, CreateClassQuestionActivity.class);
                            // Returns early so this screen stays open until the question screen
                            // answers.
                            startActivityForResult(intent, REQUEST_CODE);
                            return;
                        }
                    case 2:
                        break;
                    case 0:
                        // Tapping the first province returns [its pName, its pCode].
                        returnData[1] = "" + provinceList.get(position).get("pCode");
                        break;
                    case 1:
                        returnData[1] = "" + universityList.get(position).get("universityId");
                        break;
                }
                intent.putExtra(CreateClassChooseActivity.TAG, returnData);
                setResult(Activity.RESULT_OK, intent);

                finish();
            }
        });
    }

    /**
     * 设置问题后返回：加入条件、问题、答案
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {//根据返回码判断处理结果
            // The requestCode parameter hides the field of the same name, so this checks which
            // launched activity answered, not the list mode.
            if (requestCode == REQUEST_CODE) {//确认请求码
                // 处理数据
                String[] returnData = data.getStringArrayExtra(CreateClassQuestionActivity.TAG);
                // The question screen leaves element 0 empty. Filling it with the condition label
                // gives the caller [condition, question, answer].
                returnData[0] = "仅允许正确回答问题";

                Intent intent = getIntent();
                intent.putExtra(TAG, returnData);
                setResult(Activity.RESULT_OK, intent);

                finish();
            }
        }
    }
}
