/*
 * Builds a class-fund bill from form fields, saves it to the Bmob backend as a TbAccount, and then
 * saves a TbNotify that announces the change. Title, manager, address and content are edited in
 * EditTextActivity. Each is launched for a result with its own request code, and onActivityResult
 * maps the code back to the matching widget. Type toggles in place, and event time comes from a
 * DateDialog. Submitting from the top bar runs isIssue first and then the account save. The
 * notification is saved only inside that save's success callback, so a notice is written only for
 * a stored account.
 */
package com.valravia.view.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bmob.v3.listener.SaveListener;

import com.valravia.R;
import com.valravia.dialog.DateDialog;
import com.valravia.domain.TbAccount;
import com.valravia.domain.TbNotify;
import com.valravia.utils.SystemUtil;
import com.valravia.utils.ToastUtil;
import com.valravia.view.BaseActivity;
import com.valravia.view.common.EditTextActivity;
import com.valravia.widget.ItemBarWidget;
import com.valravia.widget.TopBarWidget;

/**
 * <li>描述：添加账单Activity, 提交账单</li>
 */
public class AccountAddActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Also the extra key under which the saved TbAccount is returned to the caller.
     */
    public static final String TAG = "AccountAddActivity";

    // View 全局变量
    private ItemBarWidget ibwTitle;
    private ItemBarWidget ibwType;       // 收入或支出
    private ItemBarWidget ibwEventTime;  // 事件发生时间
    private ItemBarWidget ibwManager;    // 如果是支出，负责人
    private ItemBarWidget ibwAddress;    // 如果是支出，地点
    private TextView tvContent;          // 内容
    private EditText etMoney;

    // 实用 全局变量
    private static final int REQUEST_CODE_TITLE = 0;
    /**
     * Request codes passed to startActivityForResult; they must stay distinct so onActivityResult
     * can tell which field the returned text belongs to.
     */
    private static final int REQUEST_CODE_MANAGER = 1;
    private static final int REQUEST_CODE_ADDRESS = 2;
    private static final int REQUEST_CODE_CONTENT = 3;

    /**
     * <li>描述：活动创建</li>
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_add);
        // initView must run after setContentView because it looks up this layout's views.
        initView();
    }

    /**
     * <li>描述：控件初始化操作</li>
     */
    private void initView() {
        // 顶部工具栏
        TopBarWidget tbw = (TopBarWidget) findViewById(R.id.tbw_account_add);
        tbw.setBackButton(this);
        ImageButton iBtnOk = tbw.getRightButton(R.drawable.btn_ok);
        iBtnOk.setOnClickListener(this);

        ibwTitle = (ItemBarWidget) findViewById(R.id.ibw_title_account_add);
        ibwType = (ItemBarWidget) findViewById(R.id.ibw_type_account_add);
        ibwEventTime = (ItemBarWidget) findViewById(R.id.ibw_event_time_account_add);
        ibwManager = (ItemBarWidget) findViewById(R.id.ibw_manager_account_add);
        ibwAddress = (ItemBarWidget) findViewById(R.id.ibw_address_account_add);
        // Clicks on the whole content row, not just the TextView, open the content editor.
        LinearLayout llContent = (LinearLayout) findViewById(R.id.ll_content_account_add);
        tvContent = (TextView) findViewById(R.id.tv_content_account_add);
        etMoney = (EditText) findViewById(R.id.et_money_account_add);

        // 设置单击监听
        llContent.setOnClickListener(this);
        ibwTitle.setOnClickListener(this);
        ibwType.setOnClickListener(this);
        ibwEventTime.setOnClickListener(this);
        ibwManager.setOnClickListener(this);
        ibwAddress.setOnClickListener(this);

    }

    /**
     * <li>描述：视图单击事件</li>
     * <li>包括：设置标题、类型、时间、负责人、地址、内容，提交账单</li>
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.ibw_title_account_add:                // 修改标题
                // EditTextActivity receives a String array under its own class-name key, made of a
                // label and a numeric string.
                String[] titleMsg = {"标题", "10"};
                Intent titleIntent = new Intent(mContext, EditTextActivity.class);
                titleIntent.putExtra("EditTextActivity", titleMsg);
                startActivityForResult(titleIntent, REQUEST_CODE_TITLE);
                break;

            case R.id.ibw_type_account_add:
                // 在收入和支出之间转换
                if(ibwType.getContent().equals("收入")){
                    // Any content other than 收入, including the initial one, switches to 收入; only
                    // 收入 switches to 支出.
                    ibwType.setContent("支出");
                } else {
                    ibwType.setContent("收入");
                }
                break;

            case R.id.ibw_event_time_account_add:           // 设置账单时间
                // 日期对话框
                new DateDialog(mContext, new DateDialog.DateCallBack(){
                    @Override
                    public void onClick(String date) {
                        ibwEventTime.setContent(date);
                    }
                }, "hid_hour_minute");
                break;

            case R.id.ibw_manager_account_add:             // 修改负责人
                String[] managerMsg = {"负责人", "10"};
                Intent managerIntent = new Intent(mContext, EditTextActivity.class);
                managerIntent.putExtra("EditTextActivity", managerMsg);
                startActivityForResult(managerIntent, REQUEST_CODE_MANAGER);
                break;

            case R.id.ibw_address_account_add:
                String[] addressMsg = {"地址", "30"};
                Intent addressIntent = new Intent(mContext, EditTextActivity.class);
                addressIntent.putExtra("EditTextActivity", addressMsg);
                startActivityForResult(addressIntent, REQUEST_CODE_ADDRESS);
                break;

            case R.id.ll_content_account_add:              // 修改账单内容
                // Unlike the other editors, the content request also passes the current text as a
                // third element.
                String[] contentMsg = {"账单详情", "128", tvContent.getText().toString()};
                Intent contentIntent = new Intent(mContext, EditTextActivity.class);
                contentIntent.putExtra("EditTextActivity", contentMsg);
                startActivityForResult(contentIntent, REQUEST_CODE_CONTENT);
                break;

            case R.id.ibtn_right_top_bar:                   // 按下Top Bar 提交
                submitAccount();
                break;

        }
    }

    /**
     * <li>描述：提交账单</li>
     */
    private void submitAccount(){
        // Nothing is built or sent unless isIssue passes, and on failure it has already shown a
        // toast.
        if(isIssue()){
            mLoadDialog.show("正在上传账单...");

            // 保存到后台
            final TbAccount account = new TbAccount();
            // The id is generated locally so the notification can point at the same account
            // through setEventId.
            final String accountId = SystemUtil.getIdByUUID();
            account.setAccountId(accountId);
            account.setType(ibwType.getContent());
            account.setTitle(ibwTitle.getContent());
            account.setEventTime(ibwEventTime.getContent());
            // Float.valueOf parses the raw text; isIssue has already rejected an empty value, "."
            // and 无.
            account.setMoney(Float.valueOf(etMoney.getText().toString()));
            account.setManager(ibwManager.getContent());
            account.setAddress(ibwAddress.getContent());
            // Uploader and class id come from the current user held in mUser.
            account.setUploader(mUser.getRealName());
            account.setiClassId(mUser.getiClassId());
            account.setContent(tvContent.getText().toString());
            account.save(mContext, new SaveListener() {

                @Override
                public void onSuccess() {
                    // 上传成功
                    // 返回结果
                    Intent intent = getIntent();
                    // The result is set before the notification is saved, so the caller still gets
                    // RESULT_OK with the account if that second save fails.
                    intent.putExtra(TAG, account);
                    setResult(RESULT_OK, intent);

                    // 保存消息通知
                    String ntfyState;
                    if("收入".equals(ibwType.getContent())){
                        // The message uses the money text as typed; for example, an input of 12.5
                        // gives 班费增加 12.5 元.
                        ntfyState = "班费增加 " + etMoney.getText().toString() + " 元";
                    } else {
                        ntfyState = "班费减少 " + etMoney.getText().toString() + " 元";
                    }

                    TbNotify tbNotify = new TbNotify();
                    tbNotify.setNotifyId(SystemUtil.getIdByUUID());
                    tbNotify.setContent(ntfyState);
                    tbNotify.setType("班费");
                    tbNotify.setSender(mUser.getRealName());
                    tbNotify.setSenderId(mUser.getUsername());
                    // The notice is addressed to the user's class id rather than to a single user
                    // id.
                    tbNotify.setReceiverId(mUser.getiClassId());
                    tbNotify.setiClassId(mUser.getiClassId());
                    tbNotify.setEventId(accountId);

                    tbNotify.save(mContext, new SaveListener() {

                        // 保存成功
                        @Override
                        public void onSuccess() {
                            mLoadDialog.dismiss("上传成功");
                            finish();
                        }

                        // 保存失败
                        @Override
                        public void onFailure(int code, String msg) {
                            // A failed notice is only logged, and the activity still finishes
                            // because the account itself was saved.
                            mLoadDialog.dismiss();
                            showErrorLog(TAG, code, msg);
                            finish();
                        }
                    });
                }

                // 提交账单失败
                @Override
                public void onFailure(int code, String msg) {
                    // The activity stays open with its fields intact, and submitting again
                    // generates a new account id.
                    mLoadDialog.dismiss("上传失败");
                }
            });
        }
    }

    /**
     * <li>描述：判断输入信息是否全面</li>
     */
    private boolean isIssue(){
        // Checks run in order and only the first missing field is reported; type, manager, address
        // and content are not checked.
        boolean isOK = false;

        if(ibwTitle.getContent().trim().equals("无")){
            // 无 serves as the unset value; the title is trimmed before comparison, but the event
            // time is compared as is.
            ToastUtil.showShort(mContext, "请输入标题");
        } else if(ibwEventTime.getContent().equals("无")){
            ToastUtil.showShort(mContext, "请选择时间");
        } else if(etMoney.getText().toString().trim().equals("无")
                || etMoney.getText().toString().trim().equals("")
                || etMoney.getText().toString().trim().equals(".")){
            // Money counts as missing when, after trimming, it is empty, only "." or 无.
            ToastUtil.showShort(mContext, "请输入数额");
        } else {
            isOK = true;
        }

        return isOK;
    }

    // 处理编辑文本返回数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Canceled edits return nothing, and the field keeps its previous value.
        if(resultCode == RESULT_OK){
            // Reads the reply under the same key the request was sent with.
            String retData = data.getStringExtra("EditTextActivity");

            switch (requestCode){

                case REQUEST_CODE_TITLE:                    // 获取标题
                    ibwTitle.setContent(retData);
                    break;

                case REQUEST_CODE_MANAGER:                  // 获取负责人
                    ibwManager.setContent(retData);
                    break;

                case REQUEST_CODE_ADDRESS:                  // 获取地址
                    ibwAddress.setContent(retData);
                    break;

                case REQUEST_CODE_CONTENT:                  // 获取内容
                    tvContent.setText(retData);
                    break;
            }
        }
    }
}
