/*
 * Shows one homework item received from the list screen under SeatworkActivity.TAG. When
 * mPermission contains "3", the time can be changed through a DateDialog, the content through
 * EditTextActivity, and the item deleted after a WarnDialog confirmation. Each change is sent to
 * Bmob using the item's objectId. A successful edit sets isDataChange, so leaving by the top bar
 * back button or the hardware back key returns RESULT_OK and the list reloads. A successful delete
 * returns OK and closes the screen at once.
 */
package com.valravia.view.seatwork;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.UpdateListener;

import com.valravia.R;
import com.valravia.dialog.DateDialog;
import com.valravia.dialog.WarnDialog;
import com.valravia.domain.TbSeatwork;
import com.valravia.view.BaseActivity;
import com.valravia.view.common.EditTextActivity;
import com.valravia.widget.ItemBarWidget;
import com.valravia.widget.TopBarWidget;

/**
 * 展示作业详情的Activity
 */
public class SeatworkDetailActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "SeatworkDetailActivity";
    public static final int REQUEST_CODE_SUBJECT = 1;
    public static final int REQUEST_CODE_CONTENT = 2;

    private ItemBarWidget ibwSubject;                   // 科目
    private ItemBarWidget ibwTime;                      // 时间
    private ItemBarWidget ibwUploader;                  // 上传者
    private ItemBarWidget ibwUploadTime;                // 上传时间
    private TextView tvContent;                         // 内容

    private TbSeatwork mSeatwork;
    /**
     * Set only after a server update succeeds, and read when the screen is left to decide whether
     * to return RESULT_OK.
     */
    private boolean isDataChange = false;               // 数据是否改变

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seatwork_detail);
        initView();
        fillData();
    }

    private void initView() {
        TopBarWidget tbwDetail = (TopBarWidget) findViewById(R.id.tbw_detail_seatwork);
        // The back button's click goes through onClick, so the result can be set before finish.
        ImageButton iBtnBack = tbwDetail.getLeftButton(R.drawable.btn_back);

        ibwSubject = (ItemBarWidget) findViewById(R.id.ibw_subject_detail_seatwork);
        ibwTime = (ItemBarWidget) findViewById(R.id.ibw_time_detail_seatwork);
        ibwUploader = (ItemBarWidget) findViewById(R.id.ibw_uploader_detail_seatwork);
        ibwUploadTime = (ItemBarWidget) findViewById(R.id.ibw_upload_time_detail_seatwork);
        ItemBarWidget ibwContent = (ItemBarWidget) findViewById(R.id.ibw_content_seatwork_detail);
        LinearLayout llContent = (LinearLayout) findViewById(R.id.ll_detail_seatwork);
        tvContent = (TextView) findViewById(R.id.tv_content_detail_seatwork);

        iBtnBack.setOnClickListener(this);

        // 设置选择时间的ItemBarWidget的相关属性
        if(mPermission.contains("3")) {
            ibwTime.setOnClickListener(this);
            llContent.setOnClickListener(this);

            // 当有编辑权限时会添加删除按钮
            ImageButton iBtnDel = tbwDetail.getRightButton(R.drawable.btn_delete2);
            iBtnDel.setOnClickListener(this);

            // 显示右图标
            ibwTime.setForward(true);
            ibwContent.setForward(true);
        }
    }

    /**
     * 显示作业详细信息
     */
    private void fillData() {
        // The item comes from the extra SeatworkActivity put under its own TAG.
        mSeatwork =
                (TbSeatwork) getIntent().getSerializableExtra(SeatworkActivity.TAG);

        ibwSubject.setContent(mSeatwork.getSubject());
        ibwTime.setContent(mSeatwork.getTime());
        ibwUploader.setContent(mSeatwork.getUploader());

        // 取createdAt的前10个字符作为上传日期
        ibwUploadTime.setContent(mSeatwork.getCreatedAt().substring(0, 10));

        tvContent.setText(mSeatwork.getContent());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibw_time_detail_seatwork:
                changeTime();
                break;
            case R.id.ll_detail_seatwork:
                Intent intent = new Intent(mContext, EditTextActivity.class);
                // The length limit comes from an integer resource and is sent as a string.
                String contentLength =
                        String.valueOf(getResources().getInteger(R.integer.seatwork_content_length));
                // The array is packed as title, length limit and current text, and the edited text
                // comes back under the same key.
                String[] array = {"修改内容", contentLength, tvContent.getText().toString()};
                intent.putExtra("EditTextActivity", array);
                startActivityForResult(intent, REQUEST_CODE_CONTENT);
                break;
            case R.id.ibtn_left_top_bar:
                // RESULT_OK is returned only when an edit succeeded, so an unchanged visit does
                // not make the list reload.
                if(isDataChange) {
                    setResult(RESULT_OK, getIntent());
                }
                finish();
                break;
            case R.id.ibtn_right_top_bar:
                deleteSeatwork();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // The hardware back key mirrors the top bar back button: the result is set before the
        // default handling closes the screen.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(isDataChange) {
                setResult(RESULT_OK, getIntent());
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 删除作业
     */
    private void deleteSeatwork() {
        new WarnDialog(mContext, new WarnDialog.OnOKClickListener() {
            @Override
            public void onClick() {
                mLoadDialog.show("删除作业中...");
                // On success OK is returned so the list reloads; on failure only a message is
                // shown and the screen stays open.
                mSeatwork.delete(mContext, mSeatwork.getObjectId(), new DeleteListener() {
                    @Override
                    public void onSuccess() {
                        mLoadDialog.dismiss();
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        mLoadDialog.dismiss("删除失败");
                    }
                });
            }
        }).setMsg("是否确定要删除该作业").show();
    }

    /**
     * 修改时间
     */
    private void changeTime() {
        DateDialog.DateCallBack callBack = new DateDialog.DateCallBack() {
            @Override
            public void onClick(final String date) {
                // Picking the date already shown sends no request.
                if (!date.equals(ibwTime.getContent())) {
                    mLoadDialog.show("修改上传时间中...");
                    // A fresh TbSeatwork carrying only the new time is updated against mSeatwork's
                    // objectId; mSeatwork itself is not changed, only the widget is.
                    final TbSeatwork seatwork = new TbSeatwork();
                    seatwork.setTime(date);
                    seatwork.update(mContext, mSeatwork.getObjectId(), new UpdateListener() {
                        @Override
                        public void onSuccess() {
                            ibwTime.setContent(date);
                            mLoadDialog.dismiss();
                            isDataChange = true;
                        }

                        @Override
                        public void onFailure(int i, String s) {
                            mLoadDialog.dismiss("修改失败");
                            showErrorLog(TAG, i, s);
                        }
                    });
                }
            }
        };
        new DateDialog(mContext, callBack, "hid_hour_minute");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CONTENT:
                    final String content = data.getStringExtra("EditTextActivity");
                    // If the edited text equals the text shown, no update is sent.
                    if (!content.equals(tvContent.getText().toString())) {
                        mLoadDialog.show("修改内容中...");
                        TbSeatwork seatwork = new TbSeatwork();
                        seatwork.setContent(content);
                        seatwork.update(mContext, mSeatwork.getObjectId(), new UpdateListener() {
                            @Override
                            public void onSuccess() {
                                // The displayed text changes only after the server confirms the
                                // update.
                                tvContent.setText(content);
                                mLoadDialog.dismiss();
                                isDataChange = true;
                            }

                            @Override
                            public void onFailure(int i, String s) {
                                mLoadDialog.dismiss("修改失败");
                                showErrorLog(TAG, i, s);
                            }
                        });
                    }
                    break;
            }
        }
    }
}
