/*
 * Form for creating a class vote: title, candidate rows (three blank to start, more added by hand
 * or imported), votes allowed per person, end time and anonymity. The finish button checks for a
 * class, then submitVote runs checkVote and saves in a chain of asynchronous steps. The candidates
 * are batch-inserted and tied to a shared voteId, then the vote itself is saved, then a
 * notification to the class. Each step starts only when the previous one succeeds. The import and
 * vote-type screens return their values through onActivityResult.
 */
package com.valravia.view.vote;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.listener.SaveListener;

import com.valravia.R;
import com.valravia.adapter.VoteCreateAdapter;
import com.valravia.dialog.DateDialog;
import com.valravia.domain.TbNotify;
import com.valravia.domain.TbVote;
import com.valravia.domain.TbVoteCandidate;
import com.valravia.utils.SystemUtil;
import com.valravia.utils.ToastUtil;
import com.valravia.view.BaseActivity;
import com.valravia.widget.ItemBarWidget;
import com.valravia.widget.TopBarWidget;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VoteCreateActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "VoteCreateActivity";

	private EditText etTitle;
	private ListView lvVote;

	/**
	 * The widgets' content text doubles as form state: the time bar holds "选择时间" until a date is
	 * picked, and the anonymity bar flips between two values.
	 */
	private ItemBarWidget ibwTime, ibwType, ibwAnonymity;

	public static final int REQUEST_IMPORT_CONTACT = 1;//导入联系人
	public static final int REQUEST_CHOOSE_TYPE = 2;// 选择投票类型

	/**
	 * Starts at 1 and is replaced by the VoteTypeActivity result; checkVote rejects a value above
	 * the number of non-blank candidates.
	 */
	private int maxCount = 1;// 最多可选票数

	/**
	 * Given to VoteCreateAdapter; checkVote and submitVote read the candidate texts from this
	 * list.
	 */
	private LinkedList<String> mCandidates;// 记录各候选项
	private VoteCreateAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_vote_create);

		initData();
		initView();
	}

	private void initData() {
		mCandidates = new LinkedList<>();
		mCandidates.add("");
		mCandidates.add("");
		// Three blank rows appear before the user types anything.
		mCandidates.add("");// 初始3个
	}

	private void initView() {
		//顶部栏
		final TopBarWidget widget = (TopBarWidget) findViewById(R.id.tbw_vote_create);
		widget.setBackButton(this);//返回按钮

		ImageButton ibAdd = widget.getRightButton(R.drawable.btn_ok);//完成按钮
		ibAdd.setOnClickListener(this);

		//标题
		etTitle = (EditText) findViewById(R.id.et_title_vote_create);

		//投票候选项
		Button btnImport = (Button) findViewById(R.id.btn_import_vote_create);//导入按钮
		Button btnAdd = (Button) findViewById(R.id.btn_add_vote_create);//添加按钮

		//1,投票类型
		ibwType = (ItemBarWidget) findViewById(R.id.ibw_type_vote_create);
		//2,截止时间
		ibwTime = (ItemBarWidget) findViewById(R.id.ibw_end_time_vote_create);
		//3,是否匿名
		ibwAnonymity = (ItemBarWidget) findViewById(R.id.ibw_anonymity_vote_create);

		//add view click
		ibwType.setOnClickListener(this);
		ibwTime.setOnClickListener(this);
		ibwAnonymity.setOnClickListener(this);
		btnImport.setOnClickListener(this);
		btnAdd.setOnClickListener(this);

		lvVote = (ListView) findViewById(R.id.lv_vote_create);//参选人
		mAdapter = new VoteCreateAdapter(mContext, mCandidates);//数据适配器
		lvVote.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		// One Intent serves every case; only the branches that launch a screen set its target
		// class.
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.btn_import_vote_create://导入
				intent.setClass(mContext, VoteImportActivity.class);
				startActivityForResult(intent, REQUEST_IMPORT_CONTACT);
				break;
			case R.id.btn_add_vote_create://添加
				mAdapter.addData("");
				// Scrolls to the last row so the newly added blank row is visible.
				lvVote.setSelection(lvVote.getCount() - 1);
				break;
			case R.id.ibw_type_vote_create:// 每人可投数量
				intent.setClass(mContext, VoteTypeActivity.class);
				startActivityForResult(intent, REQUEST_CHOOSE_TYPE);
				break;
			case R.id.ibw_end_time_vote_create:// 截止时间
				new DateDialog(mContext, new DateDialog.DateCallBack() {
					@Override
					public void onClick(String date) {
						ibwTime.setContent(date);
					}
				}, null);
				break;
			case R.id.ibw_anonymity_vote_create:// 匿名与否
				String anonymity = ibwAnonymity.getContent();
				// Any content other than "匿名制", whatever the initial text, becomes "匿名制"; only
				// "匿名制" switches to "实名制".
				if ("匿名制".equals(anonymity)) {
					ibwAnonymity.setContent("实名制");
				} else {
					ibwAnonymity.setContent("匿名制");
				}
				break;
			case R.id.ibtn_left_top_bar:// 返回
				finish();
				break;
			case R.id.ibtn_right_top_bar:// 完成
				// A class id is required because the vote and the notification are both stored
				// under it.
				if (TextUtils.isEmpty(mUser.getiClassId())) {
					ToastUtil.showMiddle(mContext, "没有班级无法建立投票");
				} else {
					submitVote();
				}
				break;
		}
	}

	//1，创建投票
	private void submitVote() {
		if (checkVote()) {// check right
			mLoadDialog.show("开始创建投票...");
			// One id links the records: the vote's voteId, every candidate's iVoteId and the
			// notification's eventId.
			final String voteId = SystemUtil.getIdByUUID();// 唯一识别号
			final TbVote vote = new TbVote();
			vote.setVoteId(voteId);
			vote.setTitle(etTitle.getText().toString());
			vote.setCreater(mUser.getRealName());
			vote.setCreaterId(mUser.getUsername());
			vote.setiClassId(mUser.getiClassId());
			vote.setTitle(etTitle.getText().toString());
			vote.setMaxCount(maxCount);
			vote.setEndTime(ibwTime.getContent());
			vote.setAnonymity(ibwAnonymity.getContent());
			vote.setStatus("进行中");// 投票状态(默认 进行中)

			// 2，各候选人
			List<BmobObject> candidateList = new ArrayList<>();
			for (String item : mCandidates) {
				// Blank or whitespace-only rows are skipped, but kept text is saved untrimmed; for
				// rows "A", "  ", " B" the saved candidates are "A" and " B".
				if (!"".equals(item.trim())) { // 去掉空格不为空
					TbVoteCandidate candidate = new TbVoteCandidate();
					candidate.setCandidateId(SystemUtil.getIdByUUID());// 候选人编号
					candidate.setCandidate(item);// 候选人
					candidate.setiVoteId(voteId);// 外键 - 关联投票id
					// New candidates start with zero votes and are not marked as voted for the
					// current user.
					candidate.setTempCount(0);// 票数临时数
					candidate.setTempVoted(false);// 当前用户是否投票临时值
					candidateList.add(candidate);
				}
			}

			// 保存各个候选人
			new BmobObject().insertBatch(mContext, candidateList, new SaveListener() {
				@Override
				public void onSuccess() {
					// 保存投票信息
					vote.save(mContext, new SaveListener() {
						@Override
						public void onSuccess() {
							// set result
							setResult(RESULT_OK);
							//4，创建投票 - 向消息中插入一条数据
							final TbNotify notify = new TbNotify();
							notify.setNotifyId(SystemUtil.getIdByUUID());
							notify.setContent("新增投票，主题为：" + etTitle.getText().toString());
							notify.setType("投票");
							notify.setSender(mUser.getRealName());
							notify.setSenderId(mUser.getUsername());
							// The receiver is the class id, so the notification goes to the whole
							// class rather than to one user.
							notify.setReceiverId(mUser.getiClassId());
							notify.setiClassId(mUser.getiClassId());
							notify.setEventId(voteId);// 投票事件的标识

							notify.save(mContext, new SaveListener() {
								@Override
								public void onSuccess() {
									mLoadDialog.dismiss();
									finish();
								}

								@Override
								public void onFailure(int code, String msg) {
									mLoadDialog.dismiss();
									showErrorLog(TAG, code, msg);
									// The vote already exists at this point, so the screen closes
									// even when the notification fails.
									finish();// error anyway, finish the page
								}
							});
						}

						@Override
						public void onFailure(int i, String s) {
							mLoadDialog.dismiss("投票创建失败");
							showErrorLog(TAG, i, s);
						}
					});
				}

				@Override
				public void onFailure(int code, String msg) {
					mLoadDialog.dismiss("投票创建失败");
					showErrorLog(TAG, code, msg);
				}
			});
		}
	}

	// to check the vote is right
	private boolean checkVote() {
		// check title
		if ("".equals(etTitle.getText().toString().trim())) {
			ToastUtil.showShort(mContext, "标题不能为空");
			return false;
		}
		// check endTime
		if (ibwTime.getContent().equals("选择时间")) {
			ToastUtil.showShort(mContext, "未设置投票结束时间");
			return false;
		}

		// check candidate
		int totalCount = mAdapter.getCount();// 候选项总数
		if (totalCount < 2) {
			ToastUtil.showShort(mContext, "候选项不能少于两个");
			return false;
		}
		// check input is empty
		int isNoEmptyCount = 0;
		for (String item : mCandidates) {
			if (!item.trim().equals("")) {
				isNoEmptyCount++;
			}
		}
		if (isNoEmptyCount < 2) {
			ToastUtil.showShort(mContext, "非空的候选项不能少于两个");
			return false;
		}
		// check maxCount < totalCount
		if (isNoEmptyCount < maxCount) {
			ToastUtil.showShort(mContext, "每人可投票数量大于候选项数量");
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_IMPORT_CONTACT) {// 导入联系人
				ArrayList<String> libList = data.getStringArrayListExtra("VoteImportActivity");
				// A missing or empty import list is ignored; names are copied into a LinkedList to
				// be passed to addData.
				if (libList != null && !libList.isEmpty()) {
					// 添加进入数据适配器
					LinkedList<String> linkedList = new LinkedList<>();
					for (String item : libList) {
						linkedList.add(item);
					}
					mAdapter.addData(linkedList);
				}
			} else if (requestCode == REQUEST_CHOOSE_TYPE) {// 选择投票类型
				// Falls back to 1 vote if the extra is missing.
				maxCount = data.getIntExtra("VoteTypeActivity", 1);//默认 1票
				ibwType.setContent("每人可投 " + maxCount + " 票");
			}
		}
	}
}
