/*
 * Shows a read-only summary of a class passed in as the serializable extra "ManageHomeActivity".
 * onCreate binds the item bars in initView and then writes the class fields into them in fillData,
 * which must run second because it uses those bars.
 */
package com.valravia.view.manage;

import android.os.Bundle;

import com.valravia.R;
import com.valravia.domain.TbClass;
import com.valravia.view.BaseActivity;
import com.valravia.widget.ItemBarWidget;
import com.valravia.widget.TopBarWidget;

public class ManageClassActivity extends BaseActivity {
    private ItemBarWidget ibwClass;
    private ItemBarWidget ibwGrade;
    private ItemBarWidget ibwCount;
    private ItemBarWidget ibwProvince;
    private ItemBarWidget ibwUniversity;
    private ItemBarWidget ibwTime;
    private ItemBarWidget ibwCreater;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_manage_class);

        initView();
        fillData();
    }

    private void initView() {
        TopBarWidget topBarWidget = (TopBarWidget) findViewById(R.id.tbw_manage_class);
        topBarWidget.setBackButton(this);

        ibwClass = (ItemBarWidget) findViewById(R.id.ibw_class_manage_class);
        ibwGrade = (ItemBarWidget) findViewById(R.id.ibw_grade_manage_class);
        ibwCount = (ItemBarWidget) findViewById(R.id.ibw_count_manage_class);
        ibwProvince = (ItemBarWidget) findViewById(R.id.ibw_province_manage_class);
        ibwUniversity = (ItemBarWidget) findViewById(R.id.ibw_university_manage_class);
        ibwTime = (ItemBarWidget) findViewById(R.id.ibw_time_manage_class);
        ibwCreater = (ItemBarWidget) findViewById(R.id.ibw_creater_manage_class);
    }

    private void fillData() {
        // fillData needs this extra; if it is missing, tbClass is null and the first getter call
        // throws NullPointerException.
        TbClass tbClass = (TbClass) getIntent().getSerializableExtra("ManageHomeActivity");
        ibwClass.setContent(tbClass.getClassName());
        ibwGrade.setContent(tbClass.getEntryYear() + "级");
        // The member count comes from the class object's tmpCount, not from a server query.
        ibwCount.setContent(tbClass.getTmpCount() + "人");
        ibwProvince.setContent(tbClass.getProvince());
        ibwUniversity.setContent(tbClass.getUniversity());
        // Keeps only the first ten characters of createdAt, and throws if the string is shorter.
        ibwTime.setContent(tbClass.getCreatedAt().substring(0, 10));
        ibwCreater.setContent(tbClass.getCreater());
    }
}
