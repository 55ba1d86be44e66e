/*
 * Lists vote types allowing 1 to MAX_COUNT votes per person. On a tap it returns the chosen count
 * with RESULT_OK, as an int extra under TAG, and finishes. The caller must start it for a result
 * and read the extra with key TAG. Leaving through the back button finishes without setting a
 * result.
 */
package com.valravia.view.vote;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valravia.R;
import com.valravia.adapter.CommonAdapter;
import com.valravia.adapter.ViewHolder;
import com.valravia.view.BaseActivity;
import com.valravia.widget.TopBarWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * description：选择投票类型（每人可投票数），返回 int 票数
 * </pre>
 */
public class VoteTypeActivity extends BaseActivity {
    public static final String TAG = "VoteTypeActivity";
    /**
     * Sets both the number of rows and the largest value that can be returned.
     */
    private static final int MAX_COUNT = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_type);
        initView();
    }

    private void initView() {
        TopBarWidget tbw = (TopBarWidget) findViewById(R.id.tbw_vote_type);
        tbw.setBackButton(this);

        List<String> datas = new ArrayList<>();
        for (int i = 1; i <= MAX_COUNT; i++) {
            datas.add("每人可投 " + i + " 票");
        }
        CommonAdapter<String> adapter = new CommonAdapter<String>(mContext, datas, R.layout.lv_item_single_text_common) {
            @Override
            public void convert(ViewHolder helper, String item) {
                helper.setText(R.id.tv_content_lv_common, item);
            }
        };
        ListView lvType = (ListView) findViewById(R.id.lv_vote_type);
        lvType.setAdapter(adapter);
        lvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reuses the launching intent as the result, so the caller's own extras come back
                // with the count.
                Intent intent = getIntent();
                // Rows are zero-based and in count order, so tapping the third row (position 2)
                // returns 3.
                intent.putExtra(TAG, position + 1);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
