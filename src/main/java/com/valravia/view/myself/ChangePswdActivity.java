/*
 * Lets the signed-in user change their password with an old-password field and two new-password
 * fields. Each field has a clear button, and each new-password field also has an eye button that
 * toggles masking. All clicks go to onClick, which dispatches on the view id; the top bar's
 * confirm button calls change_pswdClick. That method checks the input locally, then asks Bmob to
 * replace the password, and on success sets the remember flag and closes the page.
 */
package com.valravia.view.myself;

import android.content.Context;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.UpdateListener;

import com.valravia.R;
import com.valravia.utils.SPUtil;
import com.valravia.utils.ToastUtil;
import com.valravia.view.BaseActivity;
import com.valravia.widget.TopBarWidget;

/**
 * <pre>
 * description：修改密码页面
 * </pre>
 */
public class ChangePswdActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Tag for the log lines written in the update callbacks.
     */
    public static final String TAG = "ChangePswdActivity";

    /**
     * Context passed to the toasts and to the Bmob update call.
     */
    private Context mContext = this;
    private EditText etOldPswd, etPassword, etPasswordAgain;
    /**
     * Starts false, so the first tap on the new-password eye shows the text and the next tap masks
     * it again.
     */
    private boolean isPswdShow = false;
    private ImageButton ibPswdEye;
    private boolean isPswd2Show = false;
    private ImageButton ibPswd2Eye;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pswd);
        initView();
    }

    private void initView() {
        TopBarWidget topBarWidget = (TopBarWidget) findViewById(R.id.tbw_change_pswd);
        topBarWidget.setBackButton(this);

        // onClick matches this button by R.id.ibtn_right_top_bar, so the button returned here must
        // carry that id for the confirm action to fire.
        ImageButton ibtnRightTopBar = topBarWidget.getRightButton(R.drawable.btn_ok);
        ibtnRightTopBar.setOnClickListener(this);

        etOldPswd = (EditText) findViewById(R.id.et_old_change_pswd);
        etPassword = (EditText) findViewById(R.id.et_new_change_pswd);
        etPasswordAgain = (EditText) findViewById(R.id.et_new_again_change_pswd);

        // ibClearUser clears the old-password field (etOldPswd), as the matching case in onClick
        // shows.
        ImageButton ibClearUser = (ImageButton) findViewById(R.id.ib_old_clear_change_pswd);
        ImageButton ibClearPswd = (ImageButton) findViewById(R.id.ib_pswd_clear_change_pswd);
        ImageButton ibClearPswd2 = (ImageButton) findViewById(R.id.ib_pswd_again_clear_change_pswd);
        ibClearUser.setOnClickListener(this);
        ibClearPswd.setOnClickListener(this);
        ibClearPswd2.setOnClickListener(this);

        ibPswdEye = (ImageButton) findViewById(R.id.ib_pswd_eye_change_pswd);
        ibPswd2Eye = (ImageButton) findViewById(R.id.ib_pswd_again_eye_change_pswd);
        ibPswdEye.setOnClickListener(this);
        ibPswd2Eye.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views whose id matches no case are ignored.
        switch (v.getId()) {
            case R.id.ibtn_right_top_bar:
                change_pswdClick();
                break;
            case R.id.ib_old_clear_change_pswd:
                etOldPswd.setText("");
                break;
            case R.id.ib_pswd_clear_change_pswd:
                etPassword.setText("");
                break;
            case R.id.ib_pswd_again_clear_change_pswd:
                etPasswordAgain.setText("");
                break;
            case R.id.ib_pswd_eye_change_pswd:
                // The flag is flipped first, so the branch below applies the new state: true shows
                // the text with the open-eye image, false masks it with the closed-eye image.
                isPswdShow = !isPswdShow;
                if (isPswdShow) {
                    ibPswdEye.setImageResource(R.drawable.pswd_eye_show);
                    // HideReturnsTransformationMethod shows the characters in plain text, and
                    // PasswordTransformationMethod masks them.
                    etPassword.setTransformationMethod(new HideReturnsTransformationMethod());
                } else {
                    ibPswdEye.setImageResource(R.drawable.pswd_eye_hid);
                    etPassword.setTransformationMethod(new PasswordTransformationMethod());
                }
                //显示内容过程中，一直是显示最后输入的数字
                etPassword.setSelection(etPassword.getText().length());
                break;
            case R.id.ib_pswd_again_eye_change_pswd:
                isPswd2Show = !isPswd2Show;
                if (isPswd2Show) {
                    ibPswd2Eye.setImageResource(R.drawable.pswd_eye_show);
                    etPasswordAgain.setTransformationMethod(new HideReturnsTransformationMethod());
                } else {
                    ibPswd2Eye.setImageResource(R.drawable.pswd_eye_hid);
                    etPasswordAgain.setTransformationMethod(new PasswordTransformationMethod());
                }
                //显示内容过程中，一直是显示最后输入的数字
                etPasswordAgain.setSelection(etPasswordAgain.getText().length());
                break;
        }
    }

    /**
     * 修改密码
     */
    public void change_pswdClick() {
        final String oldPswd = etOldPswd.getText().toString();
        final String password = etPassword.getText().toString();
        String passwordAgain = etPasswordAgain.getText().toString();
        // Only the old password is checked for blank; its untrimmed value is what gets sent. The
        // new passwords are not trimmed, so spaces count toward the minimum length.
        if (oldPswd.trim().equals("")) {
            Toast.makeText(mContext, "旧密码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            // For example, "abc12" (5 characters) is rejected here, while "abc123" with a repeat
            // of "abc124" passes this check but fails the equality check below.
            if (password.length() < 6 || passwordAgain.length() < 6) {
                ToastUtil.showShort(mContext, "密码少于六位数");
            } else if (!password.equals(passwordAgain)) {
                ToastUtil.showShort(mContext, "两次新密码不相同");
            } else {
                // The dialog is shown before the asynchronous call and dismissed in both
                // callbacks, so it cannot stay open after the request ends.
                mLoadDialog.show("修改中...");

                // Bmob verifies oldPswd for the current user before setting password, so a wrong
                // old password lands in onFailure.
                BmobUser.updateCurrentUserPassword(mContext, oldPswd, password, new UpdateListener() {
                    @Override
                    public void onSuccess() {
                        mLoadDialog.dismiss();
                        ToastUtil.showShort(mContext,"修改成功");
                        // Sets the remember flag under "sp_bool_key_remember" once the new
                        // password is accepted.
                        SPUtil.setBoolean(mContext, "sp_bool_key_remember", true);
                        Log.i(TAG, "---->>>密码修改成功");
                        finish();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        mLoadDialog.dismiss();
                        // Every failure code shows the same wrong-password message; the real code
                        // and message go only to the log.
                        ToastUtil.showShort(mContext,"密码错误，修改失败");
                        Log.i(TAG, "----->>>密码修改失败：" + msg + "(" + code + ")");
                    }
                });
            }
        }
    }
}
