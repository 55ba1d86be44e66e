/*
 * Shows the signed-in user's profile and lets the user edit most of its fields, saving each change
 * to Bmob before updating the screen. onCreate binds the widgets in initView and then fills them
 * in fillData from mUser, the current BmobUser and a class name in shared preferences. A click
 * opens one of three editors: a DateDialog, CommonListActivity (returns the chosen index) or
 * EditTextActivity (returns the typed text). Each opens with its own request code.
 * onActivityResult sends a TbUser carrying only the new value against the user's objectId and
 * changes the widget only in onSuccess. The sexes and provinces lists are shared between onClick
 * and onActivityResult so a returned index can be turned back into its text.
 */
package com.valravia.view.myself;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.UpdateListener;

import com.valravia.R;
import com.valravia.dao.ClientDAO;
import com.valravia.dialog.DateDialog;
import com.valravia.domain.TbUser;
import com.valravia.utils.DataUtil;
import com.valravia.utils.SPUtil;
import com.valravia.utils.ToastUtil;
import com.valravia.view.BaseActivity;
import com.valravia.view.common.CommonListActivity;
import com.valravia.view.common.EditTextActivity;
import com.valravia.widget.ItemBarWidget;
import com.valravia.widget.TopBarWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PersonActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "PersonActivity";
	/**
	 * Request codes tell onActivityResult which editor returned, so each value must stay distinct.
	 */
	private static final int REQUEST_CODE_SEX = 0;
	private static final int REQUEST_CODE_STU_NO = 1;
	private static final int REQUEST_CODE_PHONE = 2;
	private static final int REQUEST_CODE_EMAIL = 3;
	private static final int REQUEST_CODE_REMARK = 4;
	private static final int REQUEST_CODE_ADDRESS = 5;
	private static final int REQUEST_CODE_REAL_NAME = 6;
	private TextView tvRemark;
	private ItemBarWidget ibwUserName;
	private ItemBarWidget ibwRealName;
	private ItemBarWidget ibwBirthday;
	private ItemBarWidget ibwSex;
	private ItemBarWidget ibwClass;
	private ItemBarWidget ibwStuNo;
	private ItemBarWidget ibwPhone;
	private ItemBarWidget ibwEmail;
	private ItemBarWidget ibwAddress;
	/**
	 * Filled when the sex picker opens; the returned index is looked up here, so the order must
	 * match what the picker showed.
	 */
	private List<String> sexes = new ArrayList<>();
	/**
	 * Replaced each time the province picker opens; onActivityResult reads the returned index
	 * against this list.
	 */
	private List<String> provinces = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person);
		// initView must run first because fillData writes into the widget fields it assigns.
		initView();
		fillData();
	}

	private void initView() {
		TopBarWidget tbwPerson = (TopBarWidget) findViewById(R.id.tbw_person);
		tbwPerson.setBackButton(this);
		ibwUserName = (ItemBarWidget) findViewById(R.id.ibw_username_person);
		ibwRealName = (ItemBarWidget) findViewById(R.id.ibw_real_name_person);
		ibwBirthday = (ItemBarWidget) findViewById(R.id.ibw_birthday_person);
		ibwSex = (ItemBarWidget) findViewById(R.id.ibw_sex_person);
		ibwClass = (ItemBarWidget) findViewById(R.id.ibw_class_person);
		ibwStuNo = (ItemBarWidget) findViewById(R.id.ibw_stu_no_person);
		ibwPhone = (ItemBarWidget) findViewById(R.id.ibw_phone_person);
		ibwEmail = (ItemBarWidget) findViewById(R.id.ibw_email_person);
		ibwAddress = (ItemBarWidget) findViewById(R.id.ibw_address_person);
		LinearLayout llRemark = (LinearLayout) findViewById(R.id.ll_remark_person);
		tvRemark = (TextView) findViewById(R.id.tv_remark_person);

		// Username and class get no listener, so they are display-only; the real-name listener is
		// attached conditionally in fillData.
		ibwBirthday.setOnClickListener(this);
		ibwSex.setOnClickListener(this);
		ibwStuNo.setOnClickListener(this);
		ibwPhone.setOnClickListener(this);
		ibwEmail.setOnClickListener(this);
		ibwAddress.setOnClickListener(this);
		llRemark.setOnClickListener(this);
	}
	
	private void fillData() {
		// Null profile fields are shown as empty text rather than passed to the widgets.
		String birthday = mUser.getBirthday() == null ? "" : mUser.getBirthday();
		String sex = mUser.getSex() == null ? "" : mUser.getSex();
		String stuNo = mUser.getStuNo() == null ? "" : mUser.getStuNo();
		String address = mUser.getAddress() == null ? "" : mUser.getAddress();
		String remark = mUser.getRemark() == null ? "" : mUser.getRemark();
		// Email and phone come from the current BmobUser session rather than from mUser.
		String email = BmobUser.getCurrentUser(mContext).getEmail();
		String phoneNumber = BmobUser.getCurrentUser(mContext).getMobilePhoneNumber();
		if (email == null)
			email = "";
		if (phoneNumber == null)
			phoneNumber = "";

		// 真实名称未填写时才允许点击填写
		if (TextUtils.isEmpty(mUser.getRealName())) {
			ibwRealName.getViewByType(1, "真实名称", "只能填写一次");
			ibwRealName.setOnClickListener(this);
		} else {
			ibwRealName.setContent(mUser.getRealName());
		}

		// Falls back to "无班级" when no class name is stored under this key.
		ibwClass.setContent(SPUtil.getString(mContext, "sp_str_class_name", "无班级"));
		ibwUserName.setContent(mUser.getUsername());
		ibwBirthday.setContent(birthday);
		ibwSex.setContent(sex);
		ibwStuNo.setContent(stuNo);
		ibwAddress.setContent(address);
		tvRemark.setText(remark);
		ibwEmail.setContent(email);
		ibwPhone.setContent(phoneNumber);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ibw_real_name_person://真实名称
				// The maximum length comes from an integer resource, and the editor starts empty
				// because this field is only filled once.
				changeContent("真实名称", getResources().getInteger(R.integer.real_name_length), "", REQUEST_CODE_REAL_NAME);
				break;
			case R.id.ibw_birthday_person://生日
				// The chosen date string is passed to birthday(), which saves it.
				new DateDialog(mContext, new DateDialog.DateCallBack() {

					@Override
					public void onClick(final String date) {
						birthday(date);
					}
				}, "hid_hour_minute");
				break;
			case R.id.ibw_sex_person://性别
				// Clearing first keeps the list at exactly three entries on repeated clicks, so
				// indexes 0 to 2 map to 男, 女 and 保密.
				sexes.clear();
				sexes.add("男");
				sexes.add("女");
				sexes.add("保密");
				// The picker receives a two-element array: the title, then the options encoded as
				// a JSON string.
				String[] strings = {"选择性别", gson.toJson(sexes)};
				Intent intent = new Intent(mContext, CommonListActivity.class);
				intent.putExtra("CommonListActivity", strings);
				startActivityForResult(intent, REQUEST_CODE_SEX);
				break;
			case R.id.ibw_stu_no_person://修改学号
				// Limit of 20 characters, prefilled with the number currently shown.
				changeContent("修改学号", 20, ibwStuNo.getContent(), REQUEST_CODE_STU_NO);
				break;
			case R.id.ibw_phone_person://修改电话号码
				// The phone editor starts with "+86" instead of the current number.
				changeContent("修改手机号", 16, "+86", REQUEST_CODE_PHONE);
				break;
			case R.id.ibw_email_person://修改邮箱
				changeContent("修改邮箱", 30, ibwEmail.getContent(), REQUEST_CODE_EMAIL);
				break;
			case R.id.ibw_address_person://修改地址
				// Province rows from ClientDAO go through DataUtil.LM2LS with key "pName" to give
				// the list kept in provinces.
				ClientDAO dao = new ClientDAO(mContext);
				List<Map<String, Object>> list = dao.getProvinces();
				provinces = DataUtil.LM2LS("pName", list);
				String[] infos = {"选择省份", gson.toJson(provinces)};
				Intent addressIntent = new Intent(mContext, CommonListActivity.class);
				addressIntent.putExtra("CommonListActivity", infos);
				startActivityForResult(addressIntent, REQUEST_CODE_ADDRESS);
				break;
			case R.id.ll_remark_person://修改个性签名
				changeContent("个性签名", 100, tvRemark.getText().toString(), REQUEST_CODE_REMARK);
				break;
			default:
				break;
		}
	}

	private void birthday(final String date) {
		// The loading dialog is dismissed in both callbacks; on failure it is dismissed with the
		// failure text and the error is logged.
		mLoadDialog.show("修改出生日期中...");
		TbUser student = new TbUser();
		student.setBirthday(date);
		// A fresh TbUser holding only the birthday is updated against mUser's objectId; the widget
		// shows the new date only after the server accepts it.
		student.update(mContext, mUser.getObjectId(), new UpdateListener() {
			@Override
			public void onSuccess() {
				mLoadDialog.dismiss();
				ibwBirthday.setContent(date);
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				mLoadDialog.dismiss("修改失败");
				showErrorLog(TAG, errorCode, msg);
			}
		});
	}
	

	/**
	 * 打开编辑页面修改某项内容
	 *
	 * @param title
	 * 		标题
	 * @param length
	 * 		内容长度
	 * @param content
	 * 		原来的内容
	 * @param requestCode
	 * 		请求码
	 */
	public void changeContent(String title, int length, String content, int requestCode) {
		// Packs title, length (as a string) and starting text into one array under the
		// "EditTextActivity" key; the edited text comes back under the same key.
		String[] contents = {title, String.valueOf(length), content};
		Intent changeContentIntent = new Intent(mContext, EditTextActivity.class);
		changeContentIntent.putExtra("EditTextActivity", contents);
		startActivityForResult(changeContentIntent, requestCode);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 根据返回的结果更新用户信息
		if (RESULT_OK == resultCode) {
			final String content;
			final int position;
			final TbUser student;
			BmobUser user;
			switch (requestCode) {
				case REQUEST_CODE_SEX://修改性别结果返回
					mLoadDialog.show("正在修改中...");
					// Defaults to 0 when the extra is missing, which selects the first option, 男.
					position = data.getIntExtra("CommonListActivity", 0);
					student = new TbUser();
					student.setSex(sexes.get(position));
					// The widget shows the new value only in onSuccess; failure logs the error and
					// shows a toast.
					student.update(mContext, mUser.getObjectId(), new UpdateListener() {
						@Override
						public void onSuccess() {
							mLoadDialog.dismiss();
							ibwSex.setContent(sexes.get(position));
						}

						@Override
						public void onFailure(int errorCode, String msg) {
							mLoadDialog.dismiss();
							showErrorLog(TAG, errorCode, msg);
							ToastUtil.showShort(mContext, "修改失败");
						}
					});
					break;
				case REQUEST_CODE_STU_NO://修改学号结果返回
					mLoadDialog.show("正在修改中...");
					content = data.getStringExtra("EditTextActivity");
					student = new TbUser();
					student.setStuNo(content);
					student.update(mContext, mUser.getObjectId(), new UpdateListener() {
						@Override
						public void onSuccess() {
							mLoadDialog.dismiss();
							ibwStuNo.setContent(content);
						}

						@Override
						public void onFailure(int errorCode, String msg) {
							mLoadDialog.dismiss();
							showErrorLog(TAG, errorCode, msg);
							ToastUtil.showShort(mContext, "修改失败");
						}
					});
					break;
				case REQUEST_CODE_PHONE://修改手机号
					mLoadDialog.show("正在修改中...");
					// Phone and email updates use the current BmobUser's objectId rather than
					// mUser's.
					user = BmobUser.getCurrentUser(mContext);
					final TbUser tbUser = new TbUser();
					final String phone = data.getStringExtra("EditTextActivity");
					tbUser.setMobilePhoneNumber(phone);
					tbUser.update(mContext, user.getObjectId(), new UpdateListener() {
						@Override
						public void onSuccess() {
							mLoadDialog.dismiss();
							ibwPhone.setContent(phone);
						}

						@Override
						public void onFailure(int errorCode, String msg) {
							mLoadDialog.dismiss();
							showErrorLog(TAG, errorCode, msg);
							// Codes 209 and 301 get their own messages (number already exists,
							// number unusable or badly formatted); every other code shows a
							// generic failure.
							switch (errorCode) {
								case 209:
									ToastUtil.showMiddle(mContext, "号码已存在");
									break;
								case 301:
									ToastUtil.showMiddle(mContext, "号码不可用或格式有误");
									break;
								default:
									ToastUtil.showMiddle(mContext, "修改失败");
									break;
							}
						}
					});
					break;
				case REQUEST_CODE_EMAIL://修改邮箱
					mLoadDialog.show("正在修改中...");
					final String email = data.getStringExtra("EditTextActivity");
					user = BmobUser.getCurrentUser(mContext);
					student = new TbUser();
					student.setEmail(email);
					student.update(mContext, user.getObjectId(), new UpdateListener() {
						@Override
						public void onSuccess() {
							mLoadDialog.dismiss();
							ibwEmail.setContent(email);
						}

						@Override
						public void onFailure(int errorCode, String msg) {
							mLoadDialog.dismiss();
							// Every failure shows the same "bad format or already exists" message,
							// and nothing is logged.
							ToastUtil.showShort(mContext, "邮箱格式有误或已存在");
						}
					});
					break;
				case REQUEST_CODE_REMARK://修改个性签名
					mLoadDialog.show("正在修改中...");
					// The remark is shown in tvRemark, a plain TextView, rather than in an
					// ItemBarWidget.
					content = data.getStringExtra("EditTextActivity");
					student = new TbUser();
					student.setRemark(content);
					student.update(mContext, mUser.getObjectId(), new UpdateListener() {
						@Override
						public void onSuccess() {
							mLoadDialog.dismiss();
							tvRemark.setText(content);
						}

						@Override
						public void onFailure(int errorCode, String msg) {
							mLoadDialog.dismiss();
							showErrorLog(TAG, errorCode, msg);
							ToastUtil.showShort(mContext, "修改失败");
						}
					});
					break;
				case REQUEST_CODE_ADDRESS://修改地址
					mLoadDialog.show("正在修改中...");
					// The index is resolved against the provinces list built when the picker was
					// opened, so that list must not change in between.
					position = data.getIntExtra("CommonListActivity", 0);
					student = new TbUser();
					student.setAddress(provinces.get(position));
					student.update(mContext, mUser.getObjectId(), new UpdateListener() {
						@Override
						public void onSuccess() {
							mLoadDialog.dismiss();
							ibwAddress.setContent(provinces.get(position));
						}

						@Override
						public void onFailure(int errorCode, String msg) {
							mLoadDialog.dismiss();
							showErrorLog(TAG, errorCode, msg);
							ToastUtil.showShort(mContext, "修改失败");
						}
					});
					break;
				case REQUEST_CODE_REAL_NAME://真实名称,只能修改一次
					mLoadDialog.show("正在修改中...");
					final String realName = data.getStringExtra("EditTextActivity");
					student = new TbUser();
					student.setRealName(realName);
					student.update(mContext, mUser.getObjectId(), new UpdateListener() {
						@Override
						public void onSuccess() {
							// After a successful save the arrow is hidden and the item made
							// unclickable, so the real name cannot be edited again from this
							// screen.
							mLoadDialog.dismiss();
							ibwRealName.setContent(realName);
							ibwRealName.setForward(false);
							ibwRealName.setClickable(false);
						}

						@Override
						public void onFailure(int errorCode, String msg) {
							mLoadDialog.dismiss();
							showErrorLog(TAG, errorCode, msg);
							ToastUtil.showShort(mContext, "修改失败");
						}
					});
					break;
				default:
					break;
			}
		}
	}

}
