/*
 * Handles sign-in: the layout fades in over 1500 ms, then the login area over 1000 ms, and only
 * after that are the buttons wired and a remembered login attempted. login either signs in with
 * the entered name and password or reuses the user the SDK already holds. It then decides the user
 * type from the user's class: no class, the class creator, or a classmate, whose post permission
 * is also fetched. Each path that succeeds stores the type, class name and permission in
 * preferences, then opens HomeActivity and closes this screen. Failures dismiss the loading dialog
 * with "登录失败" and leave the user here.
 */
package com.valravia.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.valravia.R;
import com.valravia.domain.TbClass;
import com.valravia.domain.TbPost;
import com.valravia.domain.TbUser;
import com.valravia.utils.SPUtil;
import com.valravia.utils.ToastUtil;

import java.util.List;

/**
 * 应用登陆类。
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "LoginActivity";

    /**
     * Matched in onActivityResult to pick out the result coming back from RegisterActivity.
     */
    private static final int REQUEST_CODE_REGISTER = 1;   //申请注册请求码

    private Context mContext = this;

    private EditText etUserName;
    private EditText etPassword;
    private ImageButton ibEye;

    /**
     * Whether the password is currently shown as plain text; the eye button flips it.
     */
    private boolean isPswdShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View parentView = View.inflate(this, R.layout.activity_login, null);
        setContentView(parentView);

        /**
         * 渐显动画，结束后再渐显登陆区域
         * */
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(1500);
        parentView.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The login area is set fully opaque and then faded in from transparent over 1000
                // ms.
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_view_login);
                linearLayout.setAlpha(1);
                AlphaAnimation linearAnimation = new AlphaAnimation(0, 1);
                linearAnimation.setDuration(1000);
                linearLayout.startAnimation(linearAnimation);
                linearAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The fields and click listeners are only set up after both fades end,
                        // about 2.5 s in total, so earlier taps on these buttons do nothing.
                        initEditText();
                        immediateLogin();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * 登陆过并且记住了登录的话，不用再次输入密码直接进入：沿用SDK保存的当前用户，不存密码
     * */
    private void immediateLogin(){
        BmobUser user = BmobUser.getCurrentUser(mContext);
        // Needs both the remember flag, set by every successful login, and a user still held by
        // the SDK; the null password makes login take its no-network path.
        if (SPUtil.getBoolean(mContext,"sp_bool_key_remember") && user != null){
            mLoadDialog.show("正在登陆中...");
            login(user.getUsername(),null);
        }
    }

    private void initEditText() {
        etUserName = (EditText) findViewById(R.id.et_user_name_login);
        etPassword = (EditText) findViewById(R.id.et_password_login);
        ImageButton ibUserClear = (ImageButton) findViewById(R.id.ib_user_clear_login);
        ibEye = (ImageButton) findViewById(R.id.ib_pswd_eye_login);
        ImageButton ibPswdClear = (ImageButton) findViewById(R.id.ib_pswd_clear_login);
        Button btnLogin = (Button) findViewById(R.id.btn_login);
        Button btnRegister = (Button) findViewById(R.id.btn_register_login);

        ibUserClear.setOnClickListener(this);
        ibEye.setOnClickListener(this);
        ibPswdClear.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_user_clear_login:
                etUserName.setText("");
                break;
            case R.id.ib_pswd_eye_login:
                isPswdShow = !isPswdShow;
                if (isPswdShow) {
                    ibEye.setImageResource(R.drawable.pswd_eye_show);
                    etPassword.setTransformationMethod(new HideReturnsTransformationMethod());
                } else {
                    ibEye.setImageResource(R.drawable.pswd_eye_hid);
                    etPassword.setTransformationMethod(new PasswordTransformationMethod());
                }
                // Puts the cursor back at the end of the text after the display mode changes.
                etPassword.setSelection(etPassword.getText().length());
                break;
            case R.id.ib_pswd_clear_login:
                etPassword.setText("");
                break;
            case R.id.btn_login:
                String userName = etUserName.getText().toString();
                String password = etPassword.getText().toString();
                // Whitespace-only input is rejected, but the untrimmed text is what gets sent.
                if (userName.trim().equals("")) {
                    ToastUtil.showShort(mContext, "用户名不能为空");
                } else if (password.trim().equals("")) {
                    ToastUtil.showShort(mContext, "密码不能为空");
                } else {
                    login(userName, password);
                }
                break;
            case R.id.btn_register_login:
                Intent intent = new Intent(mContext, RegisterActivity.class);
                startActivityForResult(intent, REQUEST_CODE_REGISTER);
                break;
            default:
                break;
        }
    }

    /**
     * 登陆事件。password 为 null 时沿用已登录的当前用户，不再向服务器登录。
     */
    public void login(final String userName, final String password) {
        mLoadDialog.show("正在登陆中...");
        final TbUser user = new TbUser();
        user.setUsername(userName);
        user.setPassword(password);
        SaveListener listener = new SaveListener() {
            @Override
            public void onSuccess() {
                // Reads the signed-in user from the SDK as a TbUser; this local name hides the
                // outer user being signed in.
                final TbUser user = BmobUser.getCurrentUser(mContext, TbUser.class);
                // The stored password is cleared and the remember flag set, so the next launch
                // signs in through immediateLogin.
                SPUtil.setString(mContext,"sp_str_key_password",null);    //不再保存密码
                SPUtil.setBoolean(mContext,"sp_bool_key_remember",true);
                final String classId = user.getiClassId();
                if (TextUtils.isEmpty(classId)) {
                    SPUtil.setInt(mContext, "sp_int_key_user_type", SPUtil.SP_VALUE_TYPE_NO_CLASS);
                    loginSuccess();
                } else {
                    // Set before the class lookup; a successful lookup below replaces it with the
                    // final type.
                    SPUtil.setInt(mContext, "sp_int_key_user_type", SPUtil.SP_VALUE_TYPE_CREATER);
                    BmobQuery<TbClass> query = new BmobQuery<>();
                    query.addWhereEqualTo("classId", classId);
                    query.findObjects(mContext, new FindListener<TbClass>() {
                        @Override
                        public void onSuccess(List<TbClass> list) {
                            if (list != null && !list.isEmpty()) {
                                SPUtil.setString(mContext,"sp_str_class_name",list.get(0).getClassName());
                                // Example: userName "a" with createrId "b" makes a classmate and
                                // fetches the permission first; createrId "a" makes the creator
                                // and goes straight to the home screen.
                                if (!userName.equals(list.get(0).getCreaterId())) {
                                    SPUtil.setInt(mContext, "sp_int_key_user_type", SPUtil.SP_VALUE_TYPE_CLASSMATE);
                                    initPostPermission(user.getUsername());
                                } else {
                                    SPUtil.setInt(mContext, "sp_int_key_user_type", SPUtil.SP_VALUE_TYPE_CREATER);
                                    loginSuccess();
                                }
                            } else {
                                // No class matched the stored class id, so login stops here and
                                // the user stays on this screen.
                                mLoadDialog.dismiss("登录失败");
                            }
                        }

                        @Override
                        public void onError(int i, String s) {
                            mLoadDialog.dismiss("登录失败");
                            showErrorLog(TAG, i, s);
                        }
                    });
                }
            }

            @Override
            public void onFailure(int i, String s) {
                mLoadDialog.dismiss("登录失败");
                showErrorLog(TAG, i, s);
                // Server error codes decide the toast; any code not listed gives a general network
                // error message.
                switch (i) {
                    case 101:       //101：用户名或密码错误
                        ToastUtil.showShort(mContext, "账号或密码错误");
                        break;
                    case 9016:      //无网络链接，请检查您的手机网络
                        ToastUtil.showShort(mContext, "网络不可用");
                        break;
                    default:
                        ToastUtil.showShort(mContext, "网络错误");
                        break;
                }
            }
        };
        // Skipping user.login reuses the session the SDK already has.
        if (password == null) {
            listener.onSuccess();       //记住的登录：沿用当前用户
        } else {
            user.login(mContext, listener);
        }
    }

    /**
     * 查询用户的职位权限。
     */
    private void initPostPermission(String userName) {
        BmobQuery<TbPost> query = new BmobQuery<>();
        query.addWhereEqualTo("userName", userName);
        query.findObjects(mContext, new FindListener<TbPost>() {
            @Override
            public void onSuccess(List<TbPost> list) {
                if (list != null && !list.isEmpty()) {
                    String userPermission = list.get(0).getPermission();
                    SPUtil.setString(mContext, "sp_srt_key_permission", userPermission);
                } else {
                    SPUtil.setString(mContext, "sp_srt_key_permission", "0");
                }
                loginSuccess();
            }

            @Override
            public void onError(int i, String s) {
                mLoadDialog.dismiss("登录失败");
                showErrorLog(TAG, i, s);
            }
        });
    }


    /**
     * 登陆成功跳转主界面
     */
    private void loginSuccess() {
        mLoadDialog.dismiss();
        startActivity(new Intent(mContext, HomeActivity.class));
        // Finishing means a back press from the home screen does not return here.
        finish();
    }

    /**
     * 申请注册后回传结果。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_REGISTER) {
            String[] userNamePassword = data.getStringArrayExtra("RegisterActivity");
            etUserName.setText(userNamePassword[0]);
            etPassword.setText(userNamePassword[1]);
        }
    }
}
