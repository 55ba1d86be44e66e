/*
 * Shows one integral rule passed in by the caller and lets a user with the right permission edit
 * its title, point or content, or delete it. onCreate looks up the views, then fillData reads the
 * TbIntegralRule from the intent into mRule, which every later step reads. Tapping an editable row
 * opens EditTextActivity with a heading, a length limit and the current value. onActivityResult
 * sends a partial update keyed by mRule's objectId, then copies the saved value into mRule and the
 * views. Each successful change sets RESULT_OK so the caller can refresh; deleting needs
 * confirmation in a WarnDialog first.
 */
package com.valravia.view.integral;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.valravia.R;
import com.valravia.dialog.WarnDialog;
import com.valravia.domain.TbIntegral;
import com.valravia.domain.TbIntegralRule;
import com.valravia.utils.ToastUtil;
import com.valravia.view.BaseActivity;
import com.valravia.view.common.EditTextActivity;
import com.valravia.widget.ItemBarWidget;
import com.valravia.widget.TopBarWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分规则详情页
 */
public class IntegralRuleDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag passed to showErrorLog on every failed server call in this screen.
     */
    public static final String TAG = "IntegralRuleDetailActivity";

    /*title*/
    private ItemBarWidget ibwTitle;
    /* type */
    private ItemBarWidget ibwType;
    /* point of integral rule */
    private ItemBarWidget ibwPoint;
    /** uploader **/
    private ItemBarWidget ibwUploader;
    /* content of integral rule */
    private TextView tvContent;
    /** request code to get title **/
    private static final int REQUEST_CODE_TITLE = 0;
    /** request code to get point **/
    private static final int REQUEST_CODE_POINT = 1;
    /** request code to get content **/
    private static final int REQUEST_CODE_CONTENT = 2;
    /* the rule */
    private TbIntegralRule mRule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_rule_detail);

        // initView must run before fillData, because fillData writes into the widgets that
        // initView looks up.
        initView();
        fillData();
    }

    private void initView() {
        TopBarWidget topBarWidget = (TopBarWidget) findViewById(R.id.tbw_integral_rule_detail);
        topBarWidget.setBackButton(this);

        ibwTitle = (ItemBarWidget) findViewById(R.id.ibw_title_integral_rule_detail);
        ibwType = (ItemBarWidget) findViewById(R.id.ibw_type_integral_rule_detail);
        ibwPoint = (ItemBarWidget) findViewById(R.id.ibw_point_integral_rule_detail);
        ibwUploader = (ItemBarWidget) findViewById(R.id.ibw_uploader_integral_rule_detail);
        ItemBarWidget ibwDescription = (ItemBarWidget) findViewById(R.id.ibw_content_integral_rule_detail);
        tvContent = (TextView) findViewById(R.id.tv_content_integral_rule_detail);
        LinearLayout llContent = (LinearLayout) findViewById(R.id.ll_content_integral_rule_detail);

        // Only when mPermission contains "1" are the delete button, the click listeners and the
        // forward arrows set up; otherwise the screen only displays the rule.
        if(mPermission.contains("1")) {
            ImageButton iBtnDelete = topBarWidget.getRightButton(R.drawable.btn_delete2);
            iBtnDelete.setOnClickListener(this);

            ibwTitle.setOnClickListener(this);
            ibwPoint.setOnClickListener(this);
            llContent.setOnClickListener(this);

            ibwTitle.setForward(true);
            ibwPoint.setForward(true);
            // The arrow is drawn on the description header, but the click listener sits on
            // llContent, the row that holds the content text.
            ibwDescription.setForward(true);
        }
    }

    public void fillData() {
        // Every later method reads mRule, so it must be set here before any click or result
        // arrives.
        mRule = (TbIntegralRule) getIntent().getSerializableExtra("IntegralRuleActivity");

        ibwTitle.setContent(mRule.getTitle());
        ibwType.setContent(mRule.getRuleType());
        // The point is an int, so it is turned into text for the item bar.
        ibwPoint.setContent(String.valueOf(mRule.getPoint()));
        ibwUploader.setContent(mRule.getUploader());
        tvContent.setText(mRule.getContent());
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Each case matches a view that was given this listener in initView.
        switch (v.getId()) {
            case R.id.ibw_title_integral_rule_detail:
                // The limit comes from an integer resource and is turned into a String because the
                // extra is a String array.
                String titleLimit = String.valueOf(getResources().
                        getInteger(R.integer.integral_rule_title_length));
                // The array holds the heading, the length limit and the current value, in that
                // order; the other two edit cases build the same layout.
                String[] titleArrs = {"修改标题", titleLimit, mRule.getTitle()};
                intent = new Intent(mContext, EditTextActivity.class);
                intent.putExtra("EditTextActivity", titleArrs);
                // The request code tells onActivityResult which field the returned text belongs
                // to.
                startActivityForResult(intent, REQUEST_CODE_TITLE);
                break;
            case R.id.ibw_point_integral_rule_detail:
                String pointLimit = String.valueOf(getResources().
                        getInteger(R.integer.integral_rule_point_length));
                String[] pointArrs = {"修改分数", pointLimit, String.valueOf(mRule.getPoint())};
                intent = new Intent(mContext, EditTextActivity.class);
                intent.putExtra("EditTextActivity", pointArrs);
                startActivityForResult(intent, REQUEST_CODE_POINT);
                break;
            case R.id.ll_content_integral_rule_detail:
                String contentLimit = String.valueOf(getResources().
                        getInteger(R.integer.integral_rule_content_length));
                String[] contentArrs = {"修改规则内容", contentLimit, String.valueOf(mRule.getContent())};
                intent = new Intent(mContext, EditTextActivity.class);
                intent.putExtra("EditTextActivity", contentArrs);
                startActivityForResult(intent, REQUEST_CODE_CONTENT);
                break;
            // This button is only created in initView when the permission check passes, so only
            // permitted users can reach this case.
            case R.id.ibtn_right_top_bar:
                /* ask for confirmation before deleting the rule */
                String msg = "确定要删除该规则？删除过后，所有同学申请到的该规则的积分和" +
                        "记录都将消失";
                // deleteRule runs only when the user presses OK; dismissing the dialog leaves the
                // rule untouched.
                WarnDialog warnDialog = new WarnDialog(mContext, new WarnDialog.OnOKClickListener() {
                    @Override
                    public void onClick() {
                       deleteRule();
                    }
                });
                warnDialog.setMsg(msg).show();
                break;
            default:
                break;
        }
    }

    /**
     * Deletes the rule first, then every TbIntegral record for it. The screen closes only when both
     * steps succeed, or when there are no records. If the query or batch delete fails, the rule
     * itself is already gone, so RESULT_OK is still set for the caller's list.
     */
    private void deleteRule() {
        mLoadDialog.show("删除中...");
        // The rule is deleted by its objectId before its records are looked up, so the query below
        // still uses the ids kept in mRule.
        mRule.delete(mContext, mRule.getObjectId(), new DeleteListener() {
            @Override
            public void onSuccess() {
                /* delete the data applied for the rule */
                BmobQuery<TbIntegral> bmobQuery = new BmobQuery<>();
                // Records are matched on both the class id and the rule id of this rule.
                bmobQuery.addWhereEqualTo("iClassId", mRule.getiClassId());
                bmobQuery.addWhereEqualTo("iRuleId", mRule.getRuleId());
                // The query returns at most 999 records, and all of them are deleted in the single
                // batch below.
                bmobQuery.setLimit(999);
                bmobQuery.findObjects(mContext, new FindListener<TbIntegral>() {
                    @Override
                    public void onSuccess(List<TbIntegral> list) {
                        if(list == null || list.isEmpty()) {
                            mLoadDialog.dismiss("删除成功");
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            List<BmobObject> bmobObjects = new ArrayList<>();
                            bmobObjects.addAll(list);
                            // The batch delete is issued through a BmobObject on the TbIntegral
                            // table and is given the found records as a list of BmobObject.
                            new BmobObject("TbIntegral").deleteBatch(mContext, bmobObjects, new DeleteListener() {
                                @Override
                                public void onSuccess() {
                                    mLoadDialog.dismiss("删除成功");
                                    setResult(RESULT_OK);
                                    finish();
                                }

                                @Override
                                public void onFailure(int i, String s) {
                                    showErrorLog(TAG, i, s);
                                    mLoadDialog.dismiss("删除失败");
                                    setResult(RESULT_OK);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        showErrorLog(TAG, i, s);
                        mLoadDialog.dismiss("删除失败");
                        setResult(RESULT_OK);
                    }
                });
            }

            @Override
            public void onFailure(int i, String s) {
                mLoadDialog.dismiss("删除失败");
                showErrorLog(TAG, i, s);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the editor returns any other result code, no field is changed and no update is sent.
        if(resultCode == RESULT_OK) {
            switch(requestCode) {
                case REQUEST_CODE_TITLE:
                    mLoadDialog.show("修改规则标题中...");
                    final String title = data.getStringExtra("EditTextActivity");
                    // A new object carries only the new title, the point and the uploader; update
                    // applies them to the row with mRule's objectId.
                    TbIntegralRule titleRule = new TbIntegralRule();
                    titleRule.setTitle(title);
                    // The current point from mRule goes with every title or content update, so it
                    // always reflects the last successful point change.
                    titleRule.setPoint(mRule.getPoint());
                    // Every edit records the current user as uploader, and the uploader row is
                    // refreshed on success.
                    titleRule.setUploader(mUser.getUsername());
                    titleRule.update(mContext, mRule.getObjectId(), new UpdateListener() {
                        @Override
                        public void onSuccess() {
                            // mRule follows, so the editor opens with the new title next time.
                            mRule.setTitle(title);
                            ibwTitle.setContent(title);
                            ibwUploader.setContent(mUser.getUsername());
                            mLoadDialog.dismiss();
                            setResult(RESULT_OK);
                        }

                        @Override
                        public void onFailure(int i, String s) {
                            mLoadDialog.dismiss("修改失败");
                            showErrorLog(TAG, i, s);
                        }
                    });
                    break;
                case REQUEST_CODE_POINT:
                    final String strPoint = data.getStringExtra("EditTextActivity");
                    // isDigitsOnly rejects any other character, so "-5" or "1.5" only shows a
                    // toast and sends nothing.
                    if(!TextUtils.isDigitsOnly(strPoint)) {
                        ToastUtil.showShort(mContext, "分数不规范");
                        break;
                    }
                    mLoadDialog.show("更改分数中...");
                    TbIntegralRule pointRule = new TbIntegralRule();
                    // The checked text is parsed into an int for the point field.
                    pointRule.setPoint(Integer.valueOf(strPoint));
                    pointRule.setUploader(mUser.getUsername());
                    pointRule.update(mContext, mRule.getObjectId(), new UpdateListener() {
                        @Override
                        public void onSuccess() {
                            ibwPoint.setContent(strPoint);
                            ibwUploader.setContent(mUser.getUsername());
                            // mRule keeps the new point, so a later title or content update sends
                            // it and the next point editor shows it.
                            mRule.setPoint(Integer.valueOf(strPoint));
                            setResult(RESULT_OK);
                            mLoadDialog.dismiss();
                        }

                        @Override
                        public void onFailure(int i, String s) {
                            mLoadDialog.dismiss("修改失败");
                            showErrorLog(TAG, i, s);
                        }
                    });
                    break;
                case REQUEST_CODE_CONTENT:
                    mLoadDialog.show("修改规则描述中...");
                    final String content = data.getStringExtra("EditTextActivity");
                    TbIntegralRule contentRule = new TbIntegralRule();
                    contentRule.setContent(content);
                    // As in the title update, the current point is sent along with the new
                    // content.
                    contentRule.setPoint(mRule.getPoint());
                    contentRule.setUploader(mUser.getUsername());
                    contentRule.update(mContext, mRule.getObjectId(), new UpdateListener() {
                        @Override
                        public void onSuccess() {
                            // mRule takes the new content only after the server accepts it, so a
                            // failure leaves the editor with the old text.
                            mRule.setContent(content);
                            tvContent.setText(content);
                            ibwUploader.setContent(mUser.getUsername());
                            mLoadDialog.dismiss();
                            setResult(RESULT_OK);
                        }

                        @Override
                        public void onFailure(int i, String s) {
                            mLoadDialog.dismiss("修改失败");
                            showErrorLog(TAG, i, s);
                        }
                    });
                    break;
            }
        }
    }

}
