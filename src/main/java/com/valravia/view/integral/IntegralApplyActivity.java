/*
 * Collects one points application (rule, event time, certifier, description and, in manager mode,
 * the target classmate) and saves it as a TbIntegral record through Bmob. Rules and classmates are
 * queried on first pick, cached, and shown in CommonListActivity. The chosen index comes back
 * through onActivityResult into rulePosition or userPosition, which sendApply later uses to index
 * mRules or mUsers. Manager mode, decided from the launching title, hides the certifier, shows the
 * classmate picker and saves the record already approved. Other saves go on to notify posts with
 * handling permission, and after a successful save each path dismisses the dialog and finishes.
 */
package com.valravia.view.integral;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.valravia.R;
import com.valravia.dialog.DateDialog;
import com.valravia.domain.TbIntegral;
import com.valravia.domain.TbIntegralRule;
import com.valravia.domain.TbNotify;
import com.valravia.domain.TbPost;
import com.valravia.domain.TbUser;
import com.valravia.utils.SystemUtil;
import com.valravia.utils.ToastUtil;
import com.valravia.view.BaseActivity;
import com.valravia.view.common.CommonListActivity;
import com.valravia.view.common.EditTextActivity;
import com.valravia.widget.ItemBarWidget;
import com.valravia.widget.TopBarWidget;

import java.util.ArrayList;
import java.util.List;

public class IntegralApplyActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes tell onActivityResult which child screen returned: the rule list, the
	 * classmate list or the certifier editor.
	 */
	private static final int REQUEST_CODE_RULE = 0;
	private static final int REQUEST_CODE_USER = 1;
	private static final int REQUEST_CODE_CERTIFIER = 2;

	public static final String TAG = "IntegralApplyActivity";

	private ItemBarWidget ibwUser;
	private ItemBarWidget ibwRule;
	private ItemBarWidget ibwTime;
	private ItemBarWidget ibwCertifier;
	private EditText etContent;
	private String mTitle;

	/**
	 * Display labels kept parallel to mRules and mUsers; a returned list index is applied to both,
	 * so each label list must keep the same order as its record list.
	 */
	private List<String> mRuleStrList = new ArrayList<>();
	private List<String> mUserStrList = new ArrayList<>();

	/**
	 * Becomes true only when the launching title matches the manager title; it changes which
	 * fields are required and how the saved record starts.
	 */
	private boolean isManager = false;

	private List<TbIntegralRule> mRules;
	private List<TbUser> mUsers;
	/**
	 * Set from the index the list screen returns; sendApply reads mUsers and mRules at these
	 * positions.
	 */
	private int userPosition = 0;
	private int rulePosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_apply);

		// 获取Intent中的Title
		mTitle = getIntent().getStringExtra("IntegralHomeActivity");
		// The constant is compared first, so a missing title extra simply leaves manager mode off.
		if ("奖罚同学".equals(mTitle)) {
			isManager = true;
		}

		initView();
	}

	private void initView() {
		TopBarWidget tbw = (TopBarWidget) findViewById(R.id.tbw_integral_apply);
		if (!TextUtils.isEmpty(mTitle)) {
			tbw.setTitle(mTitle);
		}
		tbw.setBackButton(this);
		ImageButton ibtnRight = tbw.getRightButton(R.drawable.btn_ok);
		ibtnRight.setOnClickListener(this);

		ibwUser = (ItemBarWidget) findViewById(R.id.ibw_user_integral_apply);
		ibwRule = (ItemBarWidget) findViewById(R.id.ibw_rule_integral_apply);
		ibwTime = (ItemBarWidget) findViewById(R.id.ibw_time_integral_apply);
		ibwCertifier = (ItemBarWidget) findViewById(R.id.ibw_certifier_integral_apply);

		ibwUser.setOnClickListener(this);
		ibwRule.setOnClickListener(this);
		ibwTime.setOnClickListener(this);
		ibwCertifier.setOnClickListener(this);

		etContent = (EditText) findViewById(R.id.et_content_integral_apply);

		// Manager mode replaces the title, hides the certifier bar and shows the classmate bar.
		if (isManager) {
			tbw.setTitle("奖惩同学");
			ibwCertifier.setVisibility(View.GONE);
			ibwUser.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibw_user_integral_apply:
			chooseUser();
			break;
		case R.id.ibw_rule_integral_apply:
			chooseRule();
			break;
		case R.id.ibw_time_integral_apply:
			new DateDialog(mContext, new DateDialog.DateCallBack() {

				@Override
				public void onClick(String date) {
					// The picked date string is stored in the time bar, which sendApply later
					// reads back.
					ibwTime.setContent(date);
				}
			}, "hid_hour_minute");
			break;
		case R.id.ibw_certifier_integral_apply:
			// The two-element array is what the editor screen receives under its own extra key;
			// its text returns under REQUEST_CODE_CERTIFIER.
			String[] certifier = {"填写证明人","8"};
			Intent intentTo = new Intent(mContext,EditTextActivity.class);
			intentTo.putExtra("EditTextActivity", certifier);
			startActivityForResult(intentTo, REQUEST_CODE_CERTIFIER);
			break;
		case R.id.ibtn_right_top_bar:
			sendApply();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 选择同学
	 */
	private void chooseUser(){
		// The class roster is fetched only while nothing is cached; after a non-empty result the
		// cached labels are reused without a network call.
		if (mUsers == null || mUsers.isEmpty()) {
			mLoadDialog.show("加载同学名称中...");
			// 查询班级的全部用户名
			BmobQuery<TbUser> query = new BmobQuery<>();
			query.addWhereEqualTo("iClassId", mUser.getiClassId());
			// Only username and realName are fetched, the two fields used for the label and for
			// the saved applicant.
			query.addQueryKeys("username,realName");
			// A single query of up to 999 rows; no paging follows.
			query.setLimit(999);
			query.findObjects(mContext, new FindListener<TbUser>() {
				@Override
				public void onSuccess(List<TbUser> list) {
					Log.i(TAG, "------------>>>:" + list);
					mUsers = list;
					for (TbUser tbUser : list) {
						// Each label is the real name followed by the username in full-width
						// parentheses, so classmates with the same name can still be told apart.
						String userStr = tbUser.getRealName() + "（" + tbUser.getUsername() + "）";
						mUserStrList.add(userStr);
					}
					// 将获取的同学名称放到Intent中打开 CommonListActivity
					String[] arrInt = { "选择同学", gson.toJson(mUserStrList) };
					Intent intent = new Intent(mContext, CommonListActivity.class);
					intent.putExtra("CommonListActivity", arrInt);
					startActivityForResult(intent, REQUEST_CODE_USER);
					mLoadDialog.dismiss();
				}

				@Override
				public void onError(int code, String msg) {
					showErrorLog(TAG, code, msg);
					mLoadDialog.dismiss("获取数据失败，请检查网络");
				}
			});
		} else {
			String[] arrInt = { "选择同学", gson.toJson(mUserStrList) };
			Intent intent = new Intent(mContext, CommonListActivity.class);
			intent.putExtra("CommonListActivity", arrInt);
			startActivityForResult(intent, REQUEST_CODE_USER);
		}
	}
	
	/**
	 * 选择规则
	 */
	private void chooseRule(){
		// Rules are cached once mRules is non-null, so an empty result also counts as loaded and
		// is not fetched again.
		if (mRules == null) {
			mLoadDialog.show("获取规则中...");
			// 查询班级的全部积分规则
			BmobQuery<TbIntegralRule> query = new BmobQuery<>();
			query.addWhereEqualTo("iClassId", mUser.getiClassId());
			query.setLimit(999);
			// Newest-updated rules come first, and the returned index follows this order.
			query.order("-updatedAt");
			query.findObjects(mContext, new FindListener<TbIntegralRule>() {
				@Override
				public void onSuccess(List<TbIntegralRule> list) {
					mRules = list;
					for (TbIntegralRule rule : list) {
						mRuleStrList.add(rule.getTitle());
					}
					// 将获取的规则名称放到Intent中打开 CommonListActivity
					String[] arrInt = { "选择申请规则", gson.toJson(mRuleStrList) };
					Intent intent = new Intent(mContext, CommonListActivity.class);
					intent.putExtra("CommonListActivity", arrInt);
					startActivityForResult(intent, REQUEST_CODE_RULE);
					mLoadDialog.dismiss();
				}

				@Override
				public void onError(int code, String msg) {
					showErrorLog(TAG, code, msg);
					mLoadDialog.dismiss("获取数据失败，请检查网络");
				}
			});
		} else {
			String[] arrInt = { "选择申请规则", gson.toJson(mRuleStrList) };
			Intent intent = new Intent(mContext, CommonListActivity.class);
			intent.putExtra("CommonListActivity", arrInt);
			startActivityForResult(intent, REQUEST_CODE_RULE);
		}
	}

	/**
	 * 申请发送
	 */
	private void sendApply() {
		//获取输入的信息并判断
		String rule = ibwRule.getContent();
		String time = ibwTime.getContent();
		String certifier = ibwCertifier.getContent();
		String content = etContent.getText().toString();
		String userName = ibwUser.getContent();
		
		// Checks run in a fixed order and only the first failure is toasted; the certifier is
		// required only from non-managers, the classmate only from managers.
		if ("".equals(rule.trim())) {
			ToastUtil.showShort(mContext, "请选择规则");
		} else if ("".equals(time.trim())) {
			ToastUtil.showShort(mContext, "请选择事件发生时间");
		} else if (!isManager && certifier.trim().equals("")) {
			ToastUtil.showShort(mContext, "请填写证明人");
		} else if (content.trim().equals("")) {
			ToastUtil.showShort(mContext, "请填写事件描述");
		} else if (isManager && "".equals(userName.trim())) {
			ToastUtil.showShort(mContext, "请选择同学名称");
		} else {
			mLoadDialog.show("申请上传中...");
			// 上传记录
			TbIntegral tbIntegral = new TbIntegral();
			tbIntegral.setIntegralId(SystemUtil.getIdByUUID());
			// The applicant defaults to the current user and is replaced by the chosen classmate
			// in manager mode.
			tbIntegral.setApplicant(mUser.getRealName());
			tbIntegral.setApplicantId(mUser.getUsername());
			if (isManager) {
				tbIntegral.setApplicant(mUsers.get(userPosition).getRealName());
				tbIntegral.setApplicantId(mUsers.get(userPosition).getUsername());
			}
			tbIntegral.setiClassId(mUser.getiClassId());
			tbIntegral.setEventContent(content);
			tbIntegral.setEventTime(ibwTime.getContent());
			// rulePosition indexes mRules, which matches mRuleStrList because both were filled in
			// the same loop.
			tbIntegral.setiRuleId(mRules.get(rulePosition).getRuleId());
			//证明人，管理员不填写
			tbIntegral.setCertifier(ibwCertifier.getContent());
			// The handler is the current user in both modes.
			tbIntegral.setHandler(mUser.getRealName());
			tbIntegral.setHandlerId(mUser.getUsername());
			//默认显示申请者的申请
			tbIntegral.setShowApply(true);
			// Non-manager records start as unprocessed; manager records are switched to agreed
			// with the manager flag set.
			tbIntegral.setType("未处理");
			tbIntegral.setManagerApply(false);
			//如果是管理员上传奖惩记录，直接通过
			if (isManager) {
				tbIntegral.setType("已同意");
				tbIntegral.setManagerApply(true);
			}
			tbIntegral.save(mContext, new SaveListener() {

				@Override
				public void onSuccess() {
					// Only non-manager applications trigger notifications to handlers.
					if (!isManager) {
						// 发送消息提醒未处理申请
						BmobQuery<TbPost> query = new BmobQuery<>();
						// 查询有用户处理权限的岗位
						String[] permission = { "1" };
						// Selects posts in the same class whose permission field contains "1", the
						// handling permission.
						query.addWhereContains("permission", permission[0]);
						query.addWhereEqualTo("iClassId", mUser.getiClassId());
						query.findObjects(mContext, new FindListener<TbPost>() {

							@Override
							public void onSuccess(List<TbPost> list) {
								// 为每个处理申请的岗位 创建消息提醒
								if (list != null && !list.isEmpty()) {
									List<BmobObject> tbNotifies = new ArrayList<BmobObject>();
									for (TbPost post : list) {
										// 排除掉没有填写用户名的岗位
										if (!TextUtils.isEmpty(post.getUserName())) {
											TbNotify notify = new TbNotify();
											notify.setNotifyId(SystemUtil.getIdByUUID());
											notify.setiClassId(mUser.getiClassId());
											notify.setContent("积分申请，来自于 " + mUser.getRealName());
											notify.setReceiverId(post.getUserName());
											notify.setReceiver(post.getRealName());
											notify.setType("积分申请");
											notify.setSenderId(mUser.getUsername());
											notify.setSender(mUser.getRealName());
											tbNotifies.add(notify);
										}
									}
									// All notifications go in one batch insert; success and
									// failure end the same way because the record itself is
									// already saved.
									new BmobObject("TbNotify").insertBatch(mContext, tbNotifies,
											new SaveListener() {

												@Override
												public void onSuccess() {
													mLoadDialog.dismiss("申请上传成功");
													//向积分详情通知更新
													if (isManager)
														setResult(RESULT_OK);
													finish();
												}

												@Override
												public void onFailure(int arg0, String arg1) {
													mLoadDialog.dismiss("申请上传成功");
													//向积分详情通知更新
													if (isManager)
														setResult(RESULT_OK);
													finish();
												}
											});
								} else {
									mLoadDialog.dismiss("申请上传成功");
									//向积分详情通知更新
									if (isManager)
										setResult(RESULT_OK);
									finish();
								}
							}

							@Override
							public void onError(int arg0, String arg1) {
								mLoadDialog.dismiss("申请上传成功");
								//向积分详情通知更新
								if (isManager)
									setResult(RESULT_OK);
								finish();
							}
						});
					} else {
						// Manager records send no notifications; RESULT_OK tells the caller to
						// refresh.
						mLoadDialog.dismiss("申请上传成功");
						//向积分详情通知更新
						if (isManager)
							setResult(RESULT_OK);
						finish();
					}

				}

				@Override
				public void onFailure(int arg0, String arg1) {
					// The screen stays open on a failed save, keeping every field so the user can
					// send again.
					showErrorLog(TAG, arg0, arg1);
					mLoadDialog.dismiss("申请上传失败");
				}
			});

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a cancelled picker leaves the previous choice on screen.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_RULE:
				int index = data.getIntExtra("CommonListActivity", -1);
				rulePosition = index;
				// -1 means no index came back; the user is asked to retry and the bar text is left
				// unchanged.
				if (index == -1) {
					ToastUtil.showShort(mContext, "获取失败，请重试");
				} else {
					String str = mRuleStrList.get(index);
					ibwRule.setContent(str);
				}
				break;
			case REQUEST_CODE_USER:
				int userIndex = data.getIntExtra("CommonListActivity", -1);
				userPosition = userIndex;
				if (userIndex == -1) {
					ToastUtil.showShort(mContext, "获取失败，请重试");
				} else {
					String uStr = mUserStrList.get(userIndex);
					ibwUser.setContent(uStr);
				}
				break;
			case REQUEST_CODE_CERTIFIER:				
				// The editor's text is shown as the certifier and read back by sendApply.
				String cer = data.getStringExtra("EditTextActivity");
				ibwCertifier.setContent(cer);
				break;
			default:
				break;
			}
		}
	}

}
