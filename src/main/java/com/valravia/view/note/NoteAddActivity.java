/*
 * Screen for writing a new note and uploading it with Bmob's save, keeping an unsent draft as JSON
 * under the SharedPreferences key "sp_str_key_note". On creation, fillData first tries to upload
 * any draft left under that key; if the upload fails, the draft is put back into the inputs
 * instead. A Timer calls fillNote every 30 seconds, which copies the inputs into the shared note
 * field and rewrites the draft. A successful save clears the key and hands the note back to the
 * caller. The back button and back key both go through backClick, which asks whether to save when
 * the content is not blank.
 */
package com.valravia.view.note;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.bmob.v3.listener.SaveListener;

import com.valravia.R;
import com.valravia.dialog.WarnDialog;
import com.valravia.domain.TbNote;
import com.valravia.utils.JSONUtil;
import com.valravia.utils.SPUtil;
import com.valravia.utils.SystemUtil;
import com.valravia.utils.ToastUtil;
import com.valravia.view.BaseActivity;
import com.valravia.widget.TopBarWidget;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 添加便签
 */

public class NoteAddActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "NoteAddActivity";
    private ImageButton ibType;
    private EditText etContent;
    private EditText etTitle;

    //私密 :true 公开 :false
    private boolean isPrivate = true;
    /**
     * One note object shared by the timer and saveNote; each fillNote call overwrites all of its
     * fields, so the last call before save decides what is uploaded.
     */
    private TbNote note = new TbNote();
    //字数显示
    private TextView tvCount;
    /**
     * Created with the activity and cancelled in onDestroy; its task is scheduled once, in
     * initTimer.
     */
    private Timer timer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_add);
        initView();
        fillData();
        initTimer();
    }

    //每30秒将当前输入保存至SP
    private void initTimer() {
        // Fires every 30 s, first after a 30 s delay, so unsent input is kept in SP under
        // "sp_str_key_note" even if the screen is closed abruptly.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The views and the note belong to the UI thread, so the draft is taken there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fillNote();
                    }
                });
            }
        }, 30*1000, 30*1000);
    }

    @Override
    protected void onDestroy() {
        // Stops further ticks, so fillNote is not posted against the views of a destroyed screen.
        timer.cancel();
        super.onDestroy();
    }

    //初始化控件
    private void initView() {
        TopBarWidget widget = (TopBarWidget) findViewById(R.id.tbw_note_add);
        ImageButton ibBack = widget.getLeftButton(R.drawable.btn_back);
        ImageButton iBtnRight = widget.getRightButton(R.drawable.btn_ok);

        ibType = (ImageButton) findViewById(R.id.ib_type_note_add);
        tvCount = (TextView) findViewById(R.id.tv_count_note_add);
        etContent = (EditText) findViewById(R.id.et_content_note_add);
        etTitle = (EditText) findViewById(R.id.et_title_note_add);

        ibBack.setOnClickListener(this);
        iBtnRight.setOnClickListener(this);
        ibType.setOnClickListener(this);
    }

    //初始化数据
    private void fillData() {
        //获取上次未保存成功的数据
        String json = SPUtil.getString(mContext, "sp_str_key_note", null);
        // isEmpty covers both the null default and a key that a successful save set back to null.
        if (!TextUtils.isEmpty(json)) {
            Log.i(TAG, "----->>>JSON:" + json);
            // This local note shadows the field, so the restored draft is uploaded on its own and
            // the field stays unfilled until fillNote runs.
            final TbNote note = JSONUtil.getObject(json, TbNote.class);
            if (note==null) {
                return;
            }
            // The dialog is closed in both callbacks below, whether or not the old draft reaches
            // the server.
            mLoadDialog.show("正在上传上次数据");

            //进行上次数据保存
            note.save(mContext, new SaveListener() {// 使用bmob添加数据
                @Override
                public void onSuccess() {
                    mLoadDialog.dismiss();
                    //接着将SP中保存的数据清除
                    SPUtil.setString(mContext, "sp_str_key_note", null);
                }

                @Override
                public void onFailure(int code, String s) {
                    //保存失败将数据显示在界面上
                    etContent.setText(note.getContent());
                    etTitle.setText(note.getTitle());
                    tvCount.setText("已输入 " + note.getContent().length() + " 字");

                    // Only the type "私人" maps to private; any other value is shown as public.
                    // isPrivate starts true, so only the public branch has to change it.
                    if ("私人".equals(note.getType())) {
                        ibType.setImageResource(R.drawable.switch_close);
                    } else {
                        ibType.setImageResource(R.drawable.switch_open);
                        isPrivate = false;
                    }

                    mLoadDialog.dismiss();
                }
            });
        }

        //给输入框添加监听
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // s holds the whole current text, so the counter shows the total length and not
                // the size of this edit.
                tvCount.setText("已输入 " + s.length() + " 字");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_type_note_add:
                //更改便签的类型
                isPrivate = !isPrivate;
                if (isPrivate) {
                    ibType.setImageResource(R.drawable.switch_close);
                } else {
                    ibType.setImageResource(R.drawable.switch_open);
                }
                break;
            case R.id.ibtn_left_top_bar:
                backClick();
                break;
            case R.id.ibtn_right_top_bar:
                //提交数据
                if ("".equals(etContent.getText().toString().trim())) {
                    ToastUtil.showShort(mContext, "先写点内容再提交吧");
                } else {
                    saveNote();
                }

                break;
        }
    }

    /**
     * Builds the note from the inputs and stores its JSON as the draft; it does nothing when the
     * content is blank. A blank title becomes the first 7 characters of the content: "Hello
     * world!" (12 chars) gives "Hello w", while "Hi" is used whole.
     */
    private void fillNote() {
        //1.传文本内容
        String content = etContent.getText().toString();
        //2.文本标题，若用户未输入，则为前7个
        String title = etTitle.getText().toString();
        // Starts as public and becomes "私人" only while the toggle is in the private state.
        String type = "公开";
        // When the content is blank, neither the note nor the saved draft is touched, so an
        // earlier draft stays in SP.
        if (!content.trim().equals("")) {
            if (title.trim().equals("")) {
                if (content.length() > 7) {
                    title = content.substring(0, 7);
                } else {
                    title = content;
                }
            }
            //3.type
            if (isPrivate) {
                type = "私人";
            }
            //4.传作者ID
            //创建 TbNote
            note.setNoteId(SystemUtil.getIdByUUID());
            // The class id, author name and author id are all copied from mUser, which this class
            // does not set itself.
            note.setiClassId(mUser.getiClassId());
            note.setAuthor(mUser.getRealName());
            note.setType(type);
            note.setAuthorId(mUser.getUsername());
            note.setTitle(title);
            note.setContent(content);

            //将数据保存至SP中
            SPUtil.setString(mContext, "sp_str_key_note", gson.toJson(note));
        }
    }

    //提交数据
    private void saveNote() {
        //填充便签数据
        fillNote();
        // saveNote is reached only with non-blank content (onClick and backClick both check it),
        // so fillNote has filled the note before it is uploaded.
        mLoadDialog.show();
        note.save(mContext, new SaveListener() {// 使用bmob添加数据
            @Override
            public void onSuccess() {
                mLoadDialog.dismiss();
                //接着将SP中保存的数据清除
                SPUtil.setString(mContext, "sp_str_key_note", null);

                // The launching intent is reused as the result; the caller reads the saved note
                // under the key "NoteAddActivity".
                Intent intent = getIntent();
                intent.putExtra(TAG, note);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(int code, String s) {
                //保存错误
                mLoadDialog.dismiss("网络异常，将保存于本地");
                // The draft key is left alone on failure, so fillData retries the upload the next
                // time this screen opens.
                showErrorLog(TAG, code, s);
                //并退出此界面
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back is routed to backClick and false is returned, so the default back handling does not
        // also finish the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backClick();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    public void backClick() {
        String content = etContent.getText().toString();
        if (content.trim().equals("")) {
            finish();
        } else {
            // OK saves and finishes through saveNote's callbacks; Cancel finishes at once, though
            // a draft written by an earlier timer tick stays in SP and is uploaded on the next
            // open.
            new WarnDialog(mContext,
                    new WarnDialog.OnOKClickListener() {
                        @Override
                        public void onClick() {
                            saveNote();
                        }
                    }).setCancelListener(new WarnDialog.OnCancelClickListener() {
                @Override
                public void cancelClick() {
                    finish();
                }
            }).setMsg("是否保存便签").show();
        }
    }
}
