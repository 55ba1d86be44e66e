/*
 * Lists the subjects saved in Bmob for the signed-in user's class and lets the user pick, add or
 * delete one. onCreate builds the views and then runs the class-filtered query. Tapping a row
 * returns that subject's text to the caller and closes the screen. The add row opens
 * EditTextActivity, and an OK result is saved as a new TbSubject and placed at the top of the
 * list. The top-bar button flips delIconShow, which every row bind reads to show or hide that
 * row's delete button.
 */
package com.valravia.view.seatwork;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.valravia.R;
import com.valravia.adapter.CommonAdapter;
import com.valravia.adapter.ViewHolder;
import com.valravia.domain.TbSubject;
import com.valravia.utils.SystemUtil;
import com.valravia.view.BaseActivity;
import com.valravia.view.common.EditTextActivity;
import com.valravia.widget.TopBarWidget;

import java.util.ArrayList;
import java.util.List;

public class SeatworkSubjectActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "SeatworkSubjectActivity";
	private List<TbSubject> mDatas = new ArrayList<>();
	private CommonAdapter<TbSubject> mAdapter;

	/**
	 * Read by convert each time a row is bound, so flipping it and calling notifyDataSetChanged
	 * shows or hides the delete button on all visible rows at once; rows start with it hidden.
	 */
	private boolean delIconShow = false;

	/**
	 * Matched in onActivityResult to recognise the text entered on the add-subject screen.
	 */
	private static final int REQUEST_CODE_ADD = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_seatwork_subject);

		initView();
		fillData();
	}

	private void initView() {
		TopBarWidget topBarWidget = (TopBarWidget) findViewById(R.id.tbw_seatwork_subject);// 顶部栏
		topBarWidget.setBackButton(this);// 返回按钮
		// onClick identifies this button by the id ibtn_right_top_bar, not by this reference.
		ImageButton ibDel = topBarWidget.getRightButton(R.drawable.btn_delete2);// 删除按钮
		ibDel.setOnClickListener(this);

		RelativeLayout rlAdd = (RelativeLayout) findViewById(R.id.rl_add_seatwork_subject);// 添加按钮
		rlAdd.setOnClickListener(this);

		// 数据适配器
		mAdapter = new CommonAdapter<TbSubject>(mContext, mDatas, R.layout.lv_item_seatwork_subject) {
			@Override
			public void convert(ViewHolder helper, final TbSubject item) {
				helper.setText(R.id.tv_item_seatwork_subject, item.getSubject());

				// delete button
				final ImageButton ibDel = helper.getView(R.id.ib_delete_item_seatwork_subject);
				ibDel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes the row position and the server objectId: the server record is
						// deleted by id, then the local entry is removed by position.
						deleteSubject(helper.getPosition(), item.getObjectId());
					}
				});
				if (delIconShow) { // show delete icon
					ibDel.setVisibility(View.VISIBLE);
				} else { // hide
					ibDel.setVisibility(View.GONE);
				}
			}
		};

		ListView lvSubject = (ListView) findViewById(R.id.lv_seatwork_subject);// 数据列表
		lvSubject.setAdapter(mAdapter);
		lvSubject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reuses the launching intent as the result and puts the chosen subject text under
				// the TAG key, so the caller reads it with this same constant.
				Intent intent = getIntent();
				intent.putExtra(SeatworkSubjectActivity.TAG, mDatas.get(position).getSubject());
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		setLVEmptyView(lvSubject, "没有学科");// 没有数据
	}

	/**
	 * Deletes on the server first, and the local list changes only in onSuccess; a failed delete
	 * leaves the row in place and only shows a failure message.
	 */
	private void deleteSubject(final int position, String objectId) {
		mLoadDialog.show("正在删除中...");
		new TbSubject().delete(mContext, objectId, new DeleteListener() {
			@Override
			public void onSuccess() {
				mLoadDialog.dismiss();
				mDatas.remove(position);// delete from adapter
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int code, String msg) {
				mLoadDialog.dismiss("删除失败");
			}
		});
	}

	private void fillData() {
		mLoadDialog.show("获取学科中...");
		// query from db and fill data
		BmobQuery<TbSubject> query = new BmobQuery<TbSubject>();
		// Only subjects whose iClassId equals the current user's class are fetched.
		query.addWhereEqualTo("iClassId", mUser.getiClassId());//班级标识
		query.findObjects(mContext, new FindListener<TbSubject>() {

			@Override
			public void onError(int code, String msg) {
				mLoadDialog.dismiss("获取失败");
			}

			@Override
			public void onSuccess(List<TbSubject> subjects) {
				mLoadDialog.dismiss();
				// The fetched list goes to the adapter through setDatas rather than being
				// appended.
				mAdapter.setDatas(subjects);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_add_seatwork_subject:// 添加学科
				Intent i = new Intent(mContext, EditTextActivity.class);
				// set limit of subject length
				String subjectLength = String.valueOf(getResources().getInteger(R.integer.seatwork_subject_length));
				// EditTextActivity receives a two-element array under the key "EditTextActivity":
				// the screen title, then the maximum length.
				String[] array = new String[]{"添加学科", subjectLength};
				i.putExtra("EditTextActivity", array);
				startActivityForResult(i, REQUEST_CODE_ADD);
				break;
			case R.id.ibtn_right_top_bar: // 删除学科
				delIconShow = !delIconShow;// toggle delete icons
				mAdapter.notifyDataSetChanged();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled editor results are ignored; on OK the entered text is read back from the same
		// "EditTextActivity" key that was used for the request.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_ADD) {// 添加学科
			mLoadDialog.show("添加学科中...");
			final TbSubject tbSubject = new TbSubject();
			tbSubject.setiClassId(mUser.getiClassId());// 班级标识
			// Each new subject gets a fresh id from SystemUtil.getIdByUUID, separate from the
			// objectId the server assigns.
			tbSubject.setSubjectId(SystemUtil.getIdByUUID());// 学科标识
			tbSubject.setSubject(data.getStringExtra("EditTextActivity"));
			tbSubject.save(mContext, new SaveListener() {

				@Override
				public void onSuccess() {
					mLoadDialog.dismiss();
					// The subject is added to the top of the list only after the save succeeds.
					mAdapter.addDataFirst(tbSubject);// add to top of list
				}

				@Override
				public void onFailure(int code, String msg) {
					mLoadDialog.dismiss("添加失败");
					showErrorLog(TAG, code, msg);
				}
			});
		}
	}
}
