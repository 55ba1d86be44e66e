/*
 * Edits one piece of text under a length limit and hands the result back to the caller. The intent
 * extra keyed by TAG is a String array of [title, max length as text, optional old content].
 * initData parses it before initView builds the screen, because initView needs maxLength and
 * oldContent. A TextWatcher cuts input down to maxLength, and the OK button in the top bar returns
 * the text under the same TAG key.
 */
package com.valravia.view.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.valravia.R;
import com.valravia.utils.ToastUtil;
import com.valravia.view.BaseActivity;
import com.valravia.widget.TopBarWidget;

/**
 * 一般输入字符串的 Activity
 * 功能：提供通用的字符串编辑界面
 * 传递参数格式：String[] {标题, 最大长度, 原内容(可选)}
 */
public class EditTextActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "EditTextActivity";

    private int maxLength;
    private EditText etContent;
    private String oldContent;
    private String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edittext);

        initData();
        initView();
    }


    private void initData() {
        String[] info = getIntent().getStringArrayExtra(TAG);
        mTitle = info[0];
        // A max length that is not a decimal integer makes parseInt throw NumberFormatException.
        maxLength = Integer.parseInt(info[1]);
        // A missing third element and a null one both become an empty string, so later code never
        // sees null here.
        if (info.length == 3) {
            if (info[2] == null) {
                oldContent = "";
            } else {
                oldContent = info[2];
            }
        } else {
            oldContent = "";
        }
    }

    private void initView() {
        TopBarWidget tbw = (TopBarWidget) findViewById(R.id.tbw_edit_text);
        tbw.setBackButton(this);
        tbw.setTitle(mTitle);
        ImageButton iBtnOk = tbw.getRightButton(R.drawable.btn_ok);
        iBtnOk.setOnClickListener(this);

        // 处理数据
        etContent = (EditText) findViewById(R.id.et_edit_text);
        if (!TextUtils.isEmpty(oldContent)) {
            etContent.setText(oldContent);
            // Puts the cursor after the preset text instead of before it.
            etContent.setSelection(etContent.length());
        }
        etContent.setHint("请输入内容（" + maxLength + "字内）");

        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() > maxLength) {
                    // Setting the text fires this watcher again, but the new length equals
                    // maxLength, so it stops there. With maxLength 10, a pasted 12-character
                    // string keeps its first 10 characters.
                    etContent.setText(s.subSequence(0, maxLength));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        String content = etContent.getText().toString();
        // Whitespace-only input is refused, yet the string that is returned is the untrimmed text.
        if ("".equals(content.trim())) {
            ToastUtil.showShort(mContext, "请输入内容");
        } else {
            Intent intent = getIntent();
            intent.putExtra(TAG, content);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
