/*
 * Shows four permission checkboxes, pre-ticked from a digit string the caller passes under the
 * "ManagePermissionsActivity" extra, and returns the ticked choice when the confirm button is
 * pressed. fillData runs once in onCreate after initView has bound the checkboxes, and ticks each
 * box whose code digit appears in the string. onClick rebuilds both the digit string and a label
 * text from the current ticks. It returns them as a two-element array under the same key, then
 * finishes.
 */
package com.valravia.view.manage;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.valravia.R;
import com.valravia.view.BaseActivity;
import com.valravia.widget.TopBarWidget;

/**
 * 功能：设置权限
 */
public class ManagePermissionsActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "ManagePermissionsActivity";


    /**
     * Each box stands for one permission code: integral for "1", account for "2", seatwork for
     * "3", history for "4".
     */
    private CheckBox cbIntegral, cbAccount, cbSeatwork, cbHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_permissions);
        initView();
        fillData();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        TopBarWidget tbw = (TopBarWidget) findViewById(R.id.tbw_manage_permissions);
        tbw.setBackButton(this);
        ImageButton iBtnOk = tbw.getRightButton(R.drawable.btn_ok);
        iBtnOk.setOnClickListener(this);

        cbIntegral = (CheckBox) findViewById(R.id.cb_integral_manage_permission);
        cbAccount = (CheckBox) findViewById(R.id.cb_account_manage_permission);
        cbSeatwork = (CheckBox) findViewById(R.id.cb_seatwork_manage_permission);
        cbHistory = (CheckBox) findViewById(R.id.cb_history_manage_permission);
    }

    /**
     * 填充数据
     */
    private void fillData() {
        // A null extra leaves every box unticked. The check is contains(), so digit order and
        // duplicates in the string do not matter.
        String permission = getIntent().getStringExtra("ManagePermissionsActivity");
        Log.i(TAG, "------fillData--->>>permission:" + permission);
        if (permission != null) {
            if (permission.contains("1")) {
                cbIntegral.setChecked(true);
            }
            if (permission.contains("2")) {
                cbAccount.setChecked(true);
            }
            if (permission.contains("3")) {
                cbSeatwork.setChecked(true);
            }
            if (permission.contains("4")) {
                cbHistory.setChecked(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Index 0 holds the ticked codes in ascending order, for example "13". Index 1 holds their
        // labels, each followed by a space.
        String[] array = new String[2];
        StringBuilder sbPermission = new StringBuilder("");
        StringBuilder sbText = new StringBuilder("");
        if (cbIntegral.isChecked()) {
            sbPermission.append("1");
            sbText.append("积分榜 ");
        }
        if (cbAccount.isChecked()) {
            sbPermission.append("2");
            sbText.append("班费 ");
        }
        if (cbSeatwork.isChecked()) {
            sbPermission.append("3");
            sbText.append("课堂作业 ");
        }
        if (cbHistory.isChecked()) {
            sbPermission.append("4");
            sbText.append("班级通知 ");
        }
        array[0] = sbPermission.toString();
        array[1] = sbText.toString();
        // Length 4 means every box is ticked, since each box adds exactly one digit, for example
        // "1234". The label list is then replaced by the single manage-all label.
        if (array[0].length() == 4) {
            array[1] = "管理全部";
        }
        // The launching intent is reused as the result data, so the caller reads the array back
        // under the key it sent.
        Intent intent = getIntent();
        intent.putExtra("ManagePermissionsActivity", array);
        setResult(RESULT_OK, intent);
        finish();
    }
}
