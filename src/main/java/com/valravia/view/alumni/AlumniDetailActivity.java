/*
 * Shows one classmate's profile, received as a TbUser extra under AlumniHomeActivity.TAG, and
 * fills a field only when its value is non-null. onCreate runs initView before fillData because
 * fillData writes into the views that initView looks up. Phone numbers and emails are partly
 * masked before display.
 */
package com.valravia.view.alumni;

import android.os.Bundle;
import android.widget.TextView;

import com.valravia.R;
import com.valravia.domain.TbUser;
import com.valravia.view.BaseActivity;
import com.valravia.widget.ItemBarWidget;
import com.valravia.widget.TopBarWidget;

/**
 * AlumniDetailActivity.java
 * 同学录详情页
 */
public class AlumniDetailActivity extends BaseActivity {
    private TextView tvContent;
    private ItemBarWidget ibwUser;
    private ItemBarWidget ibwRealName;
    private ItemBarWidget ibwSex;
    private ItemBarWidget ibwBirthday;
    private ItemBarWidget ibwStuNo;
    private ItemBarWidget ibwPhone;
    private ItemBarWidget ibwEmail;
    private ItemBarWidget ibwHometown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alumni_detail);
        initView();
        fillData();
    }

    private void initView() {
        TopBarWidget topBarWidget = (TopBarWidget) findViewById(R.id.tbw_alumni_detail);
        topBarWidget.setBackButton(this);
        ibwUser = (ItemBarWidget) findViewById(R.id.ibw_user_alumni_detail);
        ibwRealName = (ItemBarWidget) findViewById(R.id.ibw_real_name_alumni_detail);
        ibwSex = (ItemBarWidget) findViewById(R.id.ibw_sex_alumni_detail);
        ibwBirthday = (ItemBarWidget) findViewById(R.id.ibw_birthday_alumni_detail);
        ibwStuNo = (ItemBarWidget) findViewById(R.id.ibw_stu_no_alumni_detail);
        ibwPhone = (ItemBarWidget) findViewById(R.id.ibw_phone_alumni_detail);
        ibwEmail = (ItemBarWidget) findViewById(R.id.ibw_email_alumni_detail);
        ibwHometown = (ItemBarWidget) findViewById(R.id.ibw_hometown_alumni_detail);
        tvContent = (TextView) findViewById(R.id.tv_content_alumni_detail);
    }

    public void fillData() {
        // The extra is cast straight to TbUser, so the caller must send one under this key.
        TbUser user = (TbUser) getIntent().getSerializableExtra(AlumniHomeActivity.TAG);
        if (user.getUsername() != null) ibwUser.setContent(user.getUsername());
        if (user.getRealName() != null) ibwRealName.setContent(user.getRealName());
        if (user.getSex() != null) ibwSex.setContent(user.getSex());
        if (user.getBirthday() != null) ibwBirthday.setContent(user.getBirthday());
        if (user.getStuNo() != null) ibwStuNo.setContent(user.getStuNo());
        if (user.getMobilePhoneNumber() != null) {
            String phone = user.getMobilePhoneNumber();
            // Numbers of six or more characters lose their last four: a number of the form
            // 12345678901 shows as 1234567****.
            if (phone.length() >= 6) phone = phone.substring(0, phone.length() - 4) + "****";
            ibwPhone.setContent(phone);
        }
        if (user.getEmail() != null) {
            String email = user.getEmail();
            if (email.lastIndexOf("@") >= 6)
                email = email.substring(0, email.lastIndexOf("@") - 3) + "***" + email.substring(email.lastIndexOf("@"), email.length());
            ibwEmail.setContent(email);
        }
        if (user.getAddress() != null) ibwHometown.setContent(user.getAddress());
        if (user.getRemark() != null) tvContent.setText(user.getRemark());
    }

}
