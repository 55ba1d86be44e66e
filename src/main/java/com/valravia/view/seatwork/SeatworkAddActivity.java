/*
 * Form for creating one homework item: the subject is chosen in SeatworkSubjectActivity, the due
 * time in a DateDialog, and the content is typed. The confirm button validates the input and saves
 * a TbSeatwork to Bmob. After a successful save it puts the saved object in the result for the
 * list screen, then saves a TbNotify for the class that points at the same id. The screen closes
 * once the notify save ends, whether it succeeds or fails; if the homework save fails, the screen
 * stays open.
 */
package com.valravia.view.seatwork;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.bmob.v3.listener.SaveListener;

import com.valravia.R;
import com.valravia.dialog.DateDialog;
import com.valravia.domain.TbNotify;
import com.valravia.domain.TbSeatwork;
import com.valravia.utils.SystemUtil;
import com.valravia.utils.ToastUtil;
import com.valravia.view.BaseActivity;
import com.valravia.widget.ItemBarWidget;
import com.valravia.widget.TopBarWidget;

/**
 * 添加作业
 */
public class SeatworkAddActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Used as the extra key for the returned item, which SeatworkActivity reads as
     * SeatworkAddActivity.TAG.
     */
    public static final String TAG = "SeatworkAddActivity";
    private static final int REQUEST_CODE_SUBJECT = 0;

    private ItemBarWidget ibwSubject;
    private ItemBarWidget ibwTime;
    private EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seatwork_add);
        initView();
    }

    private void initView() {
        TopBarWidget topBarWidget = (TopBarWidget) findViewById(R.id.tbw_seatwork_add);
        topBarWidget.setBackButton(this);
        ImageButton iBtnOk = topBarWidget.getRightButton(R.drawable.btn_ok);

        ibwSubject = (ItemBarWidget) findViewById(R.id.ibw_subject_seatwork_add);
        ibwTime = (ItemBarWidget) findViewById(R.id.ibw_time_seatwork_add);

        // All three clicks go to onClick and are told apart by view id.
        ibwSubject.setOnClickListener(this);
        ibwTime.setOnClickListener(this);
        iBtnOk.setOnClickListener(this);

        etContent = (EditText) findViewById(R.id.et_content_add_seatwork);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibw_subject_seatwork_add:
                Intent intent = new Intent(mContext, SeatworkSubjectActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SUBJECT);
                break;
            case R.id.ibw_time_seatwork_add:
                DateDialog.DateCallBack callBack = new DateDialog.DateCallBack() {
                    @Override
                    public void onClick(String date) {
                        ibwTime.setContent(date);
                    }
                };
                new DateDialog(mContext, callBack, "hid_hour_minute");
                break;
            // This is the id of the top bar's right button, the confirm button obtained in
            // initView.
            case R.id.ibtn_right_top_bar:
                String content = etContent.getText().toString();
                // Content that is only whitespace is rejected, but valid content is saved
                // untrimmed.
                if(content.trim().equals("")) {
                    ToastUtil.showShort(mContext, "作业内容不能为空");
                    break;
                }
                final String subject = ibwSubject.getContent();
                // The widget text 选择学科 is treated as meaning no subject was picked.
                if(subject.equals("选择学科")) {
                    ToastUtil.showShort(mContext, "请选择学科");
                    break;
                }

                String time = ibwTime.getContent();
                // If no date was picked, the time is stored as 不上交 instead of the placeholder.
                if(ibwTime.getContent().equals("选择时间")) {
                    time = "不上交";
                }

                final TbSeatwork seatwork = new TbSeatwork();
                // One UUID serves as both the seatworkId and the notify's eventId, linking the two
                // records.
                final String seatworkId = SystemUtil.getIdByUUID();
                seatwork.setSeatworkId(seatworkId);
                seatwork.setContent(content);
                seatwork.setTime(time);
                seatwork.setSubject(subject);
                seatwork.setiClassId(mUser.getiClassId());
                seatwork.setUploader(mUser.getRealName());
                seatwork.setUploaderId(mUser.getUsername());

                mLoadDialog.show("作业上传中...");
                seatwork.save(mContext, new SaveListener() {
                    @Override
                    public void onSuccess() {
                        // The result is set before the notify save, so the list receives the new
                        // item even if the notify fails.
                        Intent intent = getIntent();
                        intent.putExtra(TAG, seatwork);
                        setResult(RESULT_OK, intent);

                        // 创建一条通知
                        final TbNotify notify = new TbNotify();
                        notify.setNotifyId(SystemUtil.getIdByUUID());
                        notify.setContent("新增作业，科目为【" + subject + "】");
                        notify.setType("作业");
                        notify.setSender(mUser.getRealName());
                        notify.setSenderId(mUser.getUsername());
                        // The notify's receiver is the class id, not a single user.
                        notify.setReceiverId(mUser.getiClassId());
                        notify.setiClassId(mUser.getiClassId());
                        notify.setEventId(seatworkId);
                        notify.save(mContext, new SaveListener() {
                            @Override
                            public void onSuccess() {
                                mLoadDialog.dismiss();
                                // The loading dialog stays up through both saves and closes only
                                // here or in the notify failure path.
                                finish();
                            }

                            @Override
                            public void onFailure(int i, String s) {
                                mLoadDialog.dismiss();
                                showErrorLog(TAG, i, s);
                                // A failed notify is only logged; the homework is already saved
                                // and returned, so the screen still closes.
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        // The dialog shows a failure message and no result is set, so the user can
                        // retry from the same form.
                        showErrorLog(TAG, i, s);
                        mLoadDialog.dismiss("作业上传失败");
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SUBJECT:
                    // The subject screen returns its choice under the key
                    // "SeatworkSubjectActivity".
                    String subject = data.getStringExtra("SeatworkSubjectActivity");
                    ibwSubject.setContent(subject);
                    break;
            }
        }
    }
}
