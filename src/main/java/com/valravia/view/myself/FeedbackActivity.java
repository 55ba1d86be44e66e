/*
 * Collects feedback text and keeps any unsent text as a draft in shared preferences under
 * "sp_str_key_feedback". The draft is restored when the page opens and saved when the user leaves,
 * either through the top-bar back button or the back key. Submitting builds a TbFeedback and saves
 * it through Bmob. On success the draft is cleared and the page closes; on failure the text is
 * stored again and the page stays open.
 */
package com.valravia.view.myself;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.bmob.v3.listener.SaveListener;

import com.valravia.R;
import com.valravia.domain.TbFeedback;
import com.valravia.utils.SPUtil;
import com.valravia.utils.SystemUtil;
import com.valravia.utils.ToastUtil;
import com.valravia.view.BaseActivity;
import com.valravia.widget.TopBarWidget;

/**
 * <pre>
 * description：意见反馈页面
 * </pre>
 */
public class FeedbackActivity extends BaseActivity {

    /**
     * 内容输入
     */
    private EditText etContent;
    /**
     * 保存对象的内容
     */
    private String mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // The draft is read before initView so the field can be pre-filled there.
        mContent = SPUtil.getString(mContext, "sp_str_key_feedback");
        initView();
    }

    @Override
    public boolean onKeyDown(final int keyCode, @NonNull final KeyEvent event) {
        //按系统返回键或者home键，自定义返回事件
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            String content = etContent.getText().toString();
            // A blank field leaves any previously stored draft unchanged rather than overwriting
            // it.
            if (!"".equals(content.trim())) {
                SPUtil.setString(mContext, "sp_str_key_feedback", content);
            }
        }
        // Still delegates to the default handling, so the back key closes the page as usual after
        // the draft is saved.
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        ImageButton iBtnBack = ((TopBarWidget) findViewById(R.id.tbw_feedback)).getLeftButton(R.drawable.btn_back);
        iBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击返回时保存信息
                String content = etContent.getText().toString();
                if (!"".equals(content.trim())) {
                    SPUtil.setString(mContext, "sp_str_key_feedback", content);
                }
                finish();
            }
        });

        etContent = (EditText) findViewById(R.id.et_content_feedback);
        //自动填写之前未上传的信息
        if (!TextUtils.isEmpty(mContent)) {
            etContent.setText(mContent);
            // Puts the cursor after the restored text so typing continues at the end.
            etContent.setSelection(etContent.length());
        }

        Button btnSubmit = (Button) findViewById(R.id.btn_submit_feedback);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only text is never sent; the user only gets a prompt.
                if ("".equals(etContent.getText().toString().trim())) {
                    ToastUtil.showShort(mContext, "请先写点什么吧...");
                } else {
                    sendContent();
                }
            }
        });
    }

    private void sendContent() {
        final String content = etContent.getText().toString();
        TbFeedback tbFeedback = new TbFeedback();
        // Each submission gets a new id from SystemUtil.getIdByUUID, and the sender is the
        // username of mUser.
        tbFeedback.setFeedbackId(SystemUtil.getIdByUUID());
        tbFeedback.setContent(content);
        tbFeedback.setSender(mUser.getUsername());
        tbFeedback.save(mContext, new SaveListener() {
            @Override
            public void onSuccess() {
                ToastUtil.showShort(mContext, "提交成功，感谢您的反馈");
                // Overwrites the draft with null so the next open finds nothing to restore.
                SPUtil.setString(mContext, "sp_str_key_feedback", null);
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.showShort(mContext, "提交失败，请检查网络");
                // Keeps the full, untrimmed text as the draft so a later retry starts from it.
                SPUtil.setString(mContext, "sp_str_key_feedback", content);
            }
        });
    }

}
