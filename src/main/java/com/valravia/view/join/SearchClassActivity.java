/*
 * Searches classes whose className contains the typed keyword and lists them in pages of 20
 * fetched through Bmob. A button press starts a search, and scrolling to the bottom continues it.
 * mContent, skip and isGetOver hold the search state. A new keyword resets all three and clears
 * the list. Tapping a row opens SearchClassDetailActivity, and another button opens
 * PreciseSearchActivity.
 */
package com.valravia.view.join;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.valravia.R;
import com.valravia.adapter.CommonAdapter;
import com.valravia.adapter.ViewHolder;
import com.valravia.domain.TbClass;
import com.valravia.utils.ToastUtil;
import com.valravia.utils.WidgetUtil;
import com.valravia.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchClassActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SearchClassActivity";
    private static final int LIMIT = 20;//一次加载的条数

    /**
     * The last submitted keyword, null until the first search. Scroll-triggered pages reuse it.
     */
    private String mContent;//搜索的内容
    private EditText etContent;

    private List<TbClass> mDatas = new ArrayList<TbClass>();
    private CommonAdapter<TbClass> mAdapter;
    private boolean isGetOver = false;//是否获取完毕
    /**
     * Rows already fetched for mContent. It grows by LIMIT after each successful page.
     */
    private int skip = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_class);
        initView();
    }


    /**
     * 初始化控件
     */
    private void initView() {
        ImageButton ivClear = (ImageButton) findViewById(R.id.ib_clear_search_class);
        ImageButton btnBack = (ImageButton) findViewById(R.id.ib_back_search_class);
        Button btnSearch = (Button) findViewById(R.id.btn_search_class);
        Button btnPrecise = (Button) findViewById(R.id.btn_precise_search_class);
        btnBack.setOnClickListener(this);
        ivClear.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        btnPrecise.setOnClickListener(this);

        //初始化编辑框
        etContent = (EditText) findViewById(R.id.et_content_search_class);
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while there is text. INVISIBLE keeps its layout
                // space, so the box does not shift.
                if (s.length() > 0) {
                    ivClear.setVisibility(View.VISIBLE);
                } else {
                    ivClear.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        //初始化搜索结果控件
        mAdapter = new CommonAdapter<TbClass>(mContext, mDatas, R.layout.lv_item_search_class) {
            @Override
            public void convert(ViewHolder helper, TbClass item) {
                helper.setText(R.id.tv_name_lv_item_search, item.getClassName());
                helper.setText(R.id.tv_grade_lv_item_search, item.getEntryYear() + "级");
                helper.setText(R.id.tv_province_lv_item_search, item.getProvince());
                helper.setText(R.id.tv_university_lv_item_search, item.getUniversity());
            }
        };
        ListView lvClass = (ListView) findViewById(R.id.lv_search_class);
        lvClass.setAdapter(mAdapter);
        lvClass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TbClass tbClass = mDatas.get(position);
                Intent intent = new Intent(mContext, SearchClassDetailActivity.class);
                intent.putExtra("SearchClassDetailActivity", tbClass);
                startActivity(intent);
            }
        });

        setLVEmptyView(lvClass, "没有搜索结果");
        // Uses mContent, not the current box text, so editing without pressing search still pages
        // through the old results.
        new WidgetUtil().setListViewScrollBottomListener(lvClass, new WidgetUtil.ListViewScrollBottomListener() {
            @Override
            public void scrollBottom() {
                //再次加载上次搜索内容的班级数据
                loadData(mContent);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back_search_class://点击返回
                finish();
                break;
            case R.id.ib_clear_search_class://点击清除按钮
                etContent.setText("");
                break;
            case R.id.btn_search_class://点击搜索按钮
                //判断搜索内容是否改变
                if (!etContent.getText().toString().trim().equals(mContent)) {
                    // mContent is stored before the blank check. After one blank search, a second
                    // blank press matches it and skips this branch, so no toast is shown.
                    mContent = etContent.getText().toString().trim();
                    if (mContent.trim().equals("")) {
                        ToastUtil.showShort(mContext, "请输入搜索内容");
                    } else {
                        // All three resets are needed so the new keyword starts at its first page.
                        // notifyDataSetChanged empties the visible list at once while the query
                        // runs.
                        skip = 0;//重置skip
                        isGetOver = false;//标记未获取完毕
                        mDatas.clear();//清除上一次的数据
                        mAdapter.notifyDataSetChanged();
                        //加载新数据
                        loadData(mContent);
                    }
                }
                break;
            case R.id.btn_precise_search_class://点击精确搜索按钮
                startActivity(new Intent(mContext, PreciseSearchActivity.class));
                break;
        }
    }


    /**
     * 获取数据显示到列表中
     */
    private void loadData(String keyWord) {
        if (isGetOver) {//判断是否获取完毕
            ToastUtil.showShort(mContext, "获取数据完毕");
        } else {//进行请求
            mLoadDialog.show("正在搜索中...");
            //发起请求
            BmobQuery<TbClass> query = new BmobQuery<TbClass>();
            // Matches rows whose className contains the keyword anywhere.
            query.addWhereContains("className", keyWord);
            query.setLimit(LIMIT);//获取后LIMIT条数据
            query.setSkip(skip);//跳过已获取的数据
            query.findObjects(mContext, new FindListener<TbClass>() {
                @Override
                public void onSuccess(List<TbClass> list) {
                    //判断是否获取完毕
                    if (LIMIT > list.size()) {
                        isGetOver = true;
                    }
                    mAdapter.addDatas(list);//显示数据
                    mLoadDialog.dismiss();
                    // Advanced only on success, so the following page starts after the rows just
                    // shown.
                    skip += LIMIT;//下一次跳过的条数
                }

                @Override
                public void onError(int i, String s) {
                    showErrorLog(TAG, i, s);
                    // skip is left unchanged on error, so the next scroll retries the same page.
                    mLoadDialog.dismiss();
                }
            });
        }
    }
}
