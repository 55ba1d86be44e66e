/*
 * Shows the screen that follows creating a class, with two ways out. One button just closes it;
 * the other opens ManageHomeActivity and then closes this screen, so Back does not return here.
 */
package com.valravia.view.create;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valravia.R;
import com.valravia.view.BaseActivity;
import com.valravia.view.manage.ManageHomeActivity;

/**
 * 创建班级成功后的操作页面
 * <p>
 * 功能提示管理员可以马上进行的工作与返回
 */

public class CreateSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_success);

        initView();
    }

    private void initView() {
        Button btnFinish = (Button) findViewById(R.id.btn_finish_create_success);
        btnFinish.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        Button btnClass = (Button) findViewById(R.id.btn_class_create_success);
        btnFinish.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // Starts the management home first and then finishes, so the new screen takes this one's
        // place.
        btnClass.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(mContext, ManageHomeActivity.class));
                finish();
            }
        });
    }


}
