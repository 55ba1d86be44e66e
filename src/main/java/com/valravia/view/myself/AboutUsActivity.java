/*
 * Shows the about page and makes the top bar's left button close the activity.
 */
package com.valravia.view.myself;

import android.os.Bundle;

import com.valravia.R;
import com.valravia.view.BaseActivity;
import com.valravia.widget.TopBarWidget;

/**
 * <pre>
 * description：关于我们页面
 * </pre>
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // Must follow setContentView, since findViewById searches that layout.
        initView();
    }

    private void initView() {
        TopBarWidget topBarWidget = (TopBarWidget) findViewById(R.id.tbw_about_us);
        topBarWidget.setBackButton(this);
    }
}
