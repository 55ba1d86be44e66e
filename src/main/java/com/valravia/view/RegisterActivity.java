/*
 * Collects a user name and two password entries, checks them locally, and signs a new TbUser up
 * with the Bmob backend. initView wires every clear, eye and top-bar confirm button to the single
 * onClick, which either edits a field or calls registerClick. registerClick shows the loading
 * dialog and calls signUp only after all local checks pass. On success it stores login
 * preferences, returns the name and password to the caller as the result, and finishes.
 */
package com.valravia.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.bmob.v3.listener.SaveListener;

import com.valravia.R;
import com.valravia.domain.TbUser;
import com.valravia.utils.SPUtil;
import com.valravia.utils.SystemUtil;
import com.valravia.utils.ToastUtil;
import com.valravia.widget.TopBarWidget;

/**
 * <li>描述：注册活动</li>
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Also used as the extra key under which the name and password array is returned to the
     * caller.
     */
    public static final String TAG = "RegisterActivity";

    // Activity 变量
    private Context mContext = this;
    /**
     * Whether the first password is currently shown as plain text; it starts false and flips on
     * each eye click, and the icon and transformation follow it.
     */
    private boolean isPswdShow = false;
    /**
     * Same toggle state for the confirmation field, kept separately so each eye button acts only
     * on its own field.
     */
    private boolean isPswd2Show = false;

    // View 变量
    private EditText etUserName, etPassword, etPasswordAgain;
    private ImageButton ibPswdEye, ibPswd2Eye;

    /**
     * <li>描述：创建 Activity，设置界面并初始化控件</li>
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Must follow setContentView, since initView looks up views in that layout.
        initView();
    }

    /**
     * <li>描述：初始化 View 控件</li>
     */
    private void initView(){

        // 设置 Top Bar
        TopBarWidget tbw = (TopBarWidget) findViewById(R.id.tbw_register);
        tbw.setBackButton(this);
        // The right top-bar button gets the ok icon; onClick reaches registerClick through its
        // ibtn_right_top_bar id.
        ImageButton iBtnOk = tbw.getRightButton(R.drawable.btn_ok);
        iBtnOk.setOnClickListener(this);
        // 初始化输入框和清除按钮
        etUserName = (EditText) findViewById(R.id.et_user_name_register);
        etPassword = (EditText) findViewById(R.id.et_password_register);
        etPasswordAgain = (EditText) findViewById(R.id.et_pswd_again_register);
        ImageButton ibNameClear = (ImageButton) findViewById(R.id.ib_user_name_clear_register);
        ImageButton ibPswdClear = (ImageButton) findViewById(R.id.ib_pswd_clear_register);
        ImageButton ibPswd2Clear = (ImageButton) findViewById(R.id.ib_pswd_again_clear_register);
        // 设置 View 点击监听
        ibNameClear.setOnClickListener(this);
        ibPswdClear.setOnClickListener(this);
        ibPswd2Clear.setOnClickListener(this);

        // 初始化密码可见按钮
        ibPswdEye = (ImageButton) findViewById(R.id.ib_pswd_eye_register);
        ibPswd2Eye = (ImageButton) findViewById(R.id.ib_pswd_again_eye_register);
        // 设置 View 点击监听
        ibPswdEye.setOnClickListener(this);
        ibPswd2Eye.setOnClickListener(this);
    }

    /**
     * <li>描述：View 与 Top Bar 按钮的点击监听</li><br>
     * <li>包括：清除输入框, 密码可见与不可见,注册成功跳转</li>
     */
    @Override
    public void onClick(View view) {

        // One listener serves every button; an id not listed here does nothing.
        switch (view.getId()) {

            case R.id.ib_user_name_clear_register:      // 用户名输入框清除按钮
                etUserName.setText("");
                break;

            case R.id.ib_pswd_eye_register:             // 密码输入框后眼睛按钮
                isPswdShow = !isPswdShow;

                if (isPswdShow) {
                    ibPswdEye.setImageResource(R.drawable.pswd_eye_show);
                    // HideReturnsTransformationMethod shows the characters as typed, while
                    // PasswordTransformationMethod masks them.
                    etPassword.setTransformationMethod(new HideReturnsTransformationMethod());
                } else {
                    ibPswdEye.setImageResource(R.drawable.pswd_eye_hid);
                    etPassword.setTransformationMethod(new PasswordTransformationMethod());
                }
                // Puts the cursor back at the end of the text after the transformation is swapped,
                // so typing continues after the last character.
                etPassword.setSelection(etPassword.getText().length());
                break;

            case R.id.ib_pswd_clear_register:           // 密码输入框后清除按钮
                etPassword.setText("");
                break;

            case R.id.ib_pswd_again_eye_register:       // 密码二输入框后眼睛按钮
                isPswd2Show = !isPswd2Show;

                if (isPswd2Show) {
                    ibPswd2Eye.setImageResource(R.drawable.pswd_eye_show);
                    etPasswordAgain.setTransformationMethod(new HideReturnsTransformationMethod());
                } else {
                    ibPswd2Eye.setImageResource(R.drawable.pswd_eye_hid);
                    etPasswordAgain.setTransformationMethod(new PasswordTransformationMethod());
                }
                etPasswordAgain.setSelection(etPasswordAgain.getText().length());
                break;

            case R.id.ib_pswd_again_clear_register:     // 密码二输入框后清除按钮
                etPasswordAgain.setText("");
                break;

            case R.id.ibtn_right_top_bar:               // 右侧按钮
                registerClick();
                break;
        }
    }

    /**
     * <li>描述：单击注册按钮</li><br>
     * <li>方法：注册 Bmob 后台</li>
     */
    public void registerClick() {
        final String userName = etUserName.getText().toString();      // 用户名
        final String password = etPassword.getText().toString();      // 密码
        String passwordAgain = etPasswordAgain.getText().toString();  // 确认密码

        // 判断输入是否合法
        if(userName.trim().equals("")){     // 去除首尾空格
            // Checks run in order and only the first failure is reported; a name made only of
            // spaces counts as empty.
            Toast.makeText(mContext, "账号不能为空", Toast.LENGTH_SHORT).show();
        } else if(userName.trim().toLowerCase().equals("valravia")){
            // The name is refused as existing when, trimmed and lower-cased, it equals this
            // reserved value, so " Valravia " is refused too.
            Toast.makeText(mContext, "账号已存在", Toast.LENGTH_SHORT).show();
        } else if (userName.length()<6){
            // Length is measured on the untrimmed text, so surrounding spaces count toward the six
            // characters.
            ToastUtil.showShort(mContext, "用户名不能少于六位数");
        } else if(password.length()<6 || passwordAgain.length()<6){
            // Both entries must reach six characters before they are compared for equality.
            ToastUtil.showShort(mContext, "密码不能少于六位数");
        } else if(!password.equals(passwordAgain)){
            ToastUtil.showShort(mContext, "两次密码不相同");
        } else {
            // The dialog is shown only once the input passes, and both sign-up callbacks dismiss
            // it.
            mLoadDialog.show("正在注册");

            // Bmob 后台注册
            TbUser user = new TbUser();
            // A new id from SystemUtil.getIdByUUID is set as the session token before sign-up.
            String sessionToken = SystemUtil.getIdByUUID();
            user.setSessionToken(sessionToken); // token
            user.setUsername(userName);         // 用户名
            user.setPassword(password);         // 密码
            user.setPhotoName("valravia_photo_main.png"); // 默认头像
            user.signUp(mContext, new SaveListener() {

                // 注册成功
                @Override
                public void onSuccess() {
                    mLoadDialog.dismiss();
                    // 记住账号登录
                    SPUtil.setBoolean(mContext, "sp_bool_key_remember", true);  // 记住登录，不存密码
                    // Records the user type as SP_VALUE_TYPE_NO_CLASS for the newly registered
                    // account.
                    SPUtil.setInt(mContext, "sp_int_key_user_type", SPUtil.SP_VALUE_TYPE_NO_CLASS);
                    // 返回结果
                    String[] result = {userName, password};
                    Intent intent = getIntent();
                    intent.putExtra(TAG, result);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                // 注册失败
                @Override
                public void onFailure(int i, String s) {
                    mLoadDialog.dismiss();
                    // Code 202 is shown as an existing account and any other code as a network
                    // error; the activity stays open with the fields unchanged.
                    if(i==202){
                        ToastUtil.showShort(mContext, "账号已存在");
                    } else{
                        ToastUtil.showShort(mContext, "网络错误");
                    }
                    showErrorLog(TAG, i, s);    // 输出错误信息
                }
            });
        }
    }


}
