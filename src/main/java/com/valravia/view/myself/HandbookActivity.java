/*
 * Shows the static handbook layout under a top bar whose back button is wired through
 * setBackButton(this).
 */
package com.valravia.view.myself;

import android.os.Bundle;

import com.valravia.R;
import com.valravia.view.BaseActivity;
import com.valravia.widget.TopBarWidget;

/**
 * <pre>
 * description：使用手册详情页面
 * </pre>
 */
public class HandbookActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handbook);
        initView();
    }

    private void initView() {
        TopBarWidget topBarWidget = (TopBarWidget) findViewById(R.id.tbw_handbook);
        topBarWidget.setBackButton(this);
    }
}
