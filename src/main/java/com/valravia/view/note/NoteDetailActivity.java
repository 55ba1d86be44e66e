/*
 * Screen for editing or deleting an existing note received in the intent under
 * "PrivateNoteFragment". The text watchers and the type toggle set isDataChange and turn the
 * top-bar right button from delete into confirm. Pressing it then runs saveData; while nothing has
 * changed it offers deletion instead. The back key also goes through saveData, which simply
 * finishes when the title, type and content all still match the note. Before the Bmob update, the
 * edited note is written to the same SharedPreferences key NoteAddActivity uses for drafts, and it
 * is cleared only on success.
 */
package com.valravia.view.note;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.UpdateListener;

import com.valravia.R;
import com.valravia.dialog.WarnDialog;
import com.valravia.domain.TbNote;
import com.valravia.utils.SPUtil;
import com.valravia.utils.ToastUtil;
import com.valravia.view.BaseActivity;
import com.valravia.widget.TopBarWidget;

public class NoteDetailActivity extends BaseActivity implements View.OnClickListener{

    public static final String TAG = "NoteDetailActivity";
    private ImageButton ibType;
    private EditText etContent;
    private EditText etTitle;
    private TextView tvCount;
    //私密 :true 公开 :false
    private boolean isPrivate = true;
    //判断数据是否发生改变
    private boolean isDataChange = false;
    //待修改的便签
    private TbNote note;
    /**
     * Its icon doubles as the mode indicator: the delete image until a change is seen, then the ok
     * image.
     */
    private ImageButton iBtnRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_detail);

        initView();
        fillData();
    }

    //初始化控件
    private void initView() {
        TopBarWidget widget = (TopBarWidget) findViewById(R.id.tbw_note_detail);
        widget.setBackButton(this);
        iBtnRight = widget.getRightButton(R.drawable.btn_delete2);
        ibType = (ImageButton) findViewById(R.id.ib_type_note_detail);
        tvCount = (TextView) findViewById(R.id.tv_count_note_detail);
        etContent = (EditText) findViewById(R.id.et_content_note_detail);
        etTitle = (EditText) findViewById(R.id.et_title_note_detail);

        iBtnRight.setOnClickListener(this);
        ibType.setOnClickListener(this);
    }

    //初始化数据
    private void fillData() {
        //获取待修改的便签
        Intent intent = getIntent();
        // The extra is dereferenced below without a null check, so callers must always pass a
        // TbNote under this key.
        note = (TbNote) intent.getSerializableExtra("PrivateNoteFragment");

        //便签标题
        etTitle.setText(note.getTitle());
        //便签内容
        etContent.setText(note.getContent());
        tvCount.setText("已输入 " + note.getContent().length() + " 字");
        // Only the type "公开" counts as public; any other value is shown as private.
        if ("公开".equals(note.getType())) {
            ibType.setImageResource(R.drawable.switch_open);
            isPrivate = false;
        } else {
            ibType.setImageResource(R.drawable.switch_close);
            isPrivate = true;
        }

        //给输入框添加监听
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvCount.setText("已输入 " + s.length() + " 字");
                // The comparison is against the note's stored content, and isDataChange never goes
                // back to false, even if the text is typed back to its original value.
                if (!note.getContent().equals(s.toString())) {
                    isDataChange = true;
                    iBtnRight.setImageResource(R.drawable.btn_ok);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //监听标题改变
        etTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!note.getTitle().equals(s.toString())) {
                    isDataChange = true;
                    iBtnRight.setImageResource(R.drawable.btn_ok);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_type_note_detail:
                //更改便签的类型
                isPrivate = !isPrivate;
                if( isPrivate) {
                    ibType.setImageResource(R.drawable.switch_close);
                }else {
                    ibType.setImageResource(R.drawable.switch_open);
                }
                // Toggling twice still marks a change; saveData compares the real values and
                // finishes without an update if they match again.
                isDataChange = true;
                iBtnRight.setImageResource(R.drawable.btn_ok);
                break;
            case R.id.ibtn_right_top_bar:
                // After any change this button saves; it only deletes while the note is untouched.
                if (isDataChange) {
                    saveData();
                } else {
                    //删除当前的便签
                    deleteNote();
                }
                break;
        }
    }

    private void saveData() {
        String title = etTitle.getText().toString();
        String content = etContent.getText().toString();
        String type = "公开";
        if (isPrivate) {
            type = "私人";
        }
        // Compares the raw inputs before title defaulting, so a title cleared by the user counts
        // as a change.
        if (title.equals(note.getTitle()) && type.equals(note.getType()) && content.equals(note.getContent())) {
            finish();
        } else {
            // The same default as in NoteAddActivity: a blank title becomes the first 7 characters
            // of the content, or all of it when shorter.
            if (title.trim().equals("")) {
                if (content.length() > 7) {
                    title = content.substring(0, 7);
                } else {
                    title = content;
                }
            }
            mLoadDialog.show("正在保存修改...");
            // The note is changed in memory before the request, so after a failed update it still
            // holds the edits.
            note.setType(type);
            note.setTitle(title);
            note.setContent(content);
            // This copy stays in SP if the update fails, under the key that NoteAddActivity reads
            // at start-up.
            SPUtil.setString(mContext, "sp_str_key_note", gson.toJson(note));
            note.update(mContext, note.getObjectId(), new UpdateListener() {
                @Override
                public void onSuccess() {
                    mLoadDialog.dismiss();
                    SPUtil.setString(mContext, "sp_str_key_note", null);
                    setResult(RESULT_OK, getIntent());
                    finish();
                }

                @Override
                public void onFailure(int code, String s) {
                    mLoadDialog.dismiss("网络异常，将保存副本于本地");
                    showErrorLog(TAG, code, s);
                    // A failed update replaces the RESULT_OK set below, so the caller can tell
                    // that the list is unchanged on the server.
                    setResult(RESULT_CANCELED, getIntent());
                    finish();
                }
            });
            // Runs before the update returns; a failed update replaces it with RESULT_CANCELED.
            setResult(RESULT_OK, getIntent());
        }
    }

    /**
     * Asks for confirmation, then deletes by objectId. Success returns RESULT_OK; failure only
     * shows a toast and finishes.
     */
    private void deleteNote() {
        new WarnDialog(mContext,
                new WarnDialog.OnOKClickListener() {
                    @Override
                    public void onClick() {
                        note.delete(mContext, note.getObjectId(), new DeleteListener() {
                            @Override
                            public void onSuccess() {
                                ToastUtil.showShort(mContext, "删除成功");
                                setResult(RESULT_OK, getIntent());
                                finish();
                            }

                            @Override
                            public void onFailure(int code, String s) {
                                ToastUtil.showShort(mContext, "网络异常，删除失败");
                                showErrorLog(TAG, code, s);
                                finish();
                            }
                        });
                    }
                }).setMsg("确定删除该便签").show();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always goes through saveData, which finishes the screen itself in every branch,
            // so false is returned without the default handling.
            saveData();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }
}
