/*
 * Shows a title and a list of strings passed in by the caller, and returns the index of the tapped
 * row. initData reads a two-element String array, [title, JSON array of strings], from the intent
 * extra keyed by TAG and fills mDatas. initView then binds that list to the ListView, so initData
 * must run first. The result goes back on the launching intent, under the same TAG key, as an int
 * position.
 */
package com.valravia.view.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valravia.R;
import com.valravia.adapter.CommonAdapter;
import com.valravia.adapter.ViewHolder;
import com.valravia.utils.JSONUtil;
import com.valravia.view.BaseActivity;
import com.valravia.widget.TopBarWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用的列表选择界面
 * 功能：以列表的方式提供选择界面
 * 传递参数格式：String[] {标题, 列表内容的json}
 */
public class CommonListActivity extends BaseActivity {
    public static final String TAG = "CommonListActivity";
    /**
     * Rows in display order. The returned position indexes into this list, and it stays empty when
     * the JSON string is empty or parses to nothing.
     */
    private List<String> mDatas = new ArrayList<>(); //保存展示的内容
    private String mTitle;

    /**
     * 生命周期开始
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_list);

        initData();
        initView();
    }


    private void initData() {
        String[] data = getIntent().getStringArrayExtra(TAG);
        if (data == null) {
            // finish() does not leave onCreate, so initView still runs, with a null title and an
            // empty list.
            finish();
        } else {
            mTitle = data[0];
            String jsonString = data[1];
            if (!TextUtils.isEmpty(jsonString)) {
                List<String> list = JSONUtil.getList(jsonString, String.class);
                if (list != null && !list.isEmpty()) {
                    mDatas.addAll(list);
                }
            }
        }
    }

    private void initView() {
        TopBarWidget tbw = (TopBarWidget) findViewById(R.id.tbw_common_list);
        tbw.setTitle(mTitle);
        tbw.setBackButton(this);

        CommonAdapter<String> adapter = new CommonAdapter<String>(mContext, mDatas, R.layout.lv_item_single_text_common) {
            @Override
            public void convert(ViewHolder helper, String item) {
                helper.setText(R.id.tv_content_lv_common, item);
            }
        };
        ListView lvContent = (ListView) findViewById(R.id.lv_common_list);
        lvContent.setAdapter(adapter);
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = getIntent();
                // The caller gets the index, not the text: tapping the third row returns 2.
                intent.putExtra(TAG, position);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        setLVEmptyView(lvContent, "没有数据");
    }
}
