/*
 * Shows one TbAccount, passed in by intent, as read-only rows. For users whose permissions include
 * delete, it also offers a delete from the Bmob backend after confirmation. onCreate builds the
 * views before fillData writes to them. A delete click asks for confirmation in a WarnDialog,
 * deletes by object id, and on success returns RESULT_OK and finishes.
 */
package com.valravia.view.account;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.bmob.v3.listener.DeleteListener;

import com.valravia.R;
import com.valravia.dialog.WarnDialog;
import com.valravia.domain.TbAccount;
import com.valravia.view.BaseActivity;
import com.valravia.widget.ItemBarWidget;
import com.valravia.widget.TopBarWidget;

/**
 * <li>描述：账单详情活动</li>
 */
public class AccountDetailActivity extends BaseActivity implements View.OnClickListener {

    // Activity 全局变量
    private TbAccount mAccount;

    // View 全局变量
    private ItemBarWidget ibwTitle;
    private ItemBarWidget ibwType;       // 收入或支出
    private ItemBarWidget ibwEventTime;  // 事件发生时间
    private ItemBarWidget ibwMoney;      // 事件金额
    private ItemBarWidget ibwManager;    // 如果是支出，负责人
    private ItemBarWidget ibwAddress;    // 如果是支出，地点
    private ItemBarWidget ibwUploader;   // 上传者
    private ItemBarWidget ibwUploadTime; // 上传时间
    private TextView tvContent;          // 账单详情

    /**
     * <li>描述：活动创建完毕</li>
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_detail);
        initView();
        // fillData must follow initView, since it writes into the widgets that initView looks up.
        fillData();
    }

    /**
     * <li>描述：控件初始化操作</li>
     */
    private void initView(){

        // 顶部工具栏
        TopBarWidget tbw = (TopBarWidget) findViewById(R.id.tbw_account_detail);
        tbw.setBackButton(this);
        // Without this permission no right button is created, so onClick never fires.
        if(mPermission.contains("2")){  // 删除权限
            ImageButton iBtnDel = tbw.getRightButton(R.drawable.btn_delete2);
            iBtnDel.setOnClickListener(this);
        }

        // 初始化 View
        ibwTitle = (ItemBarWidget) findViewById(R.id.ibw_title_account_detail);
        ibwType = (ItemBarWidget) findViewById(R.id.ibw_type_account_detail);
        ibwEventTime = (ItemBarWidget) findViewById(R.id.ibw_event_time_account_detail);
        ibwMoney = (ItemBarWidget) findViewById(R.id.ibw_money_account_detail);
        ibwManager = (ItemBarWidget) findViewById(R.id.ibw_manager_account_detail);
        ibwAddress = (ItemBarWidget) findViewById(R.id.ibw_address_account_detail);
        ibwUploader = (ItemBarWidget) findViewById(R.id.ibw_uploader_account_detail);
        ibwUploadTime = (ItemBarWidget) findViewById(R.id.ibw_upload_time_account_detail);
        tvContent = (TextView) findViewById(R.id.tv_content_account_detail);

    }

    /**
     * <li>描述：依据传进来的账单，填充View</li>
     */
    private void fillData(){
        // Reads the account under the AccountHomeActivity key; every getter below assumes it is
        // present.
        mAccount = (TbAccount) getIntent().getSerializableExtra("AccountHomeActivity");
        ibwTitle.setContent(mAccount.getTitle());
        ibwType.setContent(mAccount.getType());
        ibwEventTime.setContent(mAccount.getEventTime());
        // The unit is appended to the money; for example, 12.5 becomes "12.5 元".
        ibwMoney.setContent(mAccount.getMoney() + " 元");
        ibwManager.setContent(mAccount.getManager());
        ibwAddress.setContent(mAccount.getAddress());
        ibwUploader.setContent(mAccount.getUploader());
        // Keeps only the first ten characters of the creation-time string.
        ibwUploadTime.setContent(mAccount.getCreatedAt().substring(0, 10));
        tvContent.setText(mAccount.getContent());
    }

    // 删除按钮：确认后删除账单
    @Override
    public void onClick(View view) {
        // Only the delete button uses this listener, so any click here means delete and no id
        // check is needed.
        new WarnDialog(mContext, new WarnDialog.OnOKClickListener(){
            @Override
            public void onClick() {
                mLoadDialog.show("正在删除中...");
                // Deletes by the account's object id, and only after the confirmation dialog is
                // accepted.
                mAccount.delete(mContext, mAccount.getObjectId(), new DeleteListener() {
                    @Override
                    public void onSuccess() {
                        mLoadDialog.dismiss("删除成功");
                        // Returns the incoming intent with RESULT_OK so the caller can tell the
                        // account was deleted; on failure the screen stays open.
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                    @Override
                    public void onFailure(int i, String s) {
                        mLoadDialog.dismiss("删除失败");
                    }
                });
            }
        }).setMsg("确定要删除此账单？").show();
    }

}
