/*
 * Shows the current class's votes, newest first, loaded from Bmob in pages of LIMIT as the list is
 * scrolled to its bottom. refreshData is the only loader. It stops with a toast when the user has
 * no class or isGetOver is set; otherwise it queries with skip and limit, then advances skip and
 * appends the page. Rows show part of the end time, the title, and a red or green status badge. An
 * OK result from the create or detail screen resets the paging state and reloads from the first
 * page.
 */
package com.valravia.view.vote;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.valravia.R;
import com.valravia.adapter.CommonAdapter;
import com.valravia.adapter.ViewHolder;
import com.valravia.domain.TbVote;
import com.valravia.utils.ToastUtil;
import com.valravia.utils.WidgetUtil;
import com.valravia.view.BaseActivity;
import com.valravia.widget.TopBarWidget;

import java.util.ArrayList;
import java.util.List;

public class VoteActivity extends BaseActivity {
	public static final String TAG = "VoteActivity";
	private List<TbVote> mDatas = new ArrayList<>();
	private CommonAdapter<TbVote> mAdapter;

	/**
	 * Page size; a page shorter than this marks the end of the data.
	 */
	private static final int LIMIT = 10;
	private static final int REQUEST_CODE_ADD = 1;//新增投票
	private static final int REQUEST_CODE_DETAIL = 2;//查看投票

	/**
	 * Advanced by LIMIT after each successful page (0, 10, 20, ...) and reset to 0 in
	 * onActivityResult.
	 */
	private int skip = 0;// 从第几条数据，开始查询
	/**
	 * Once true, refreshData only shows a toast and runs no query until onActivityResult clears
	 * it.
	 */
	public boolean isGetOver = false;// 获取数据是否完毕(默认false)

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote);

		// Runs before initView creates mAdapter; the adapter is touched only inside the query
		// callback.
		refreshData();// 获取数据
		initView();
	}

	// 获取 - 投票列表
	private void refreshData() {
		if (TextUtils.isEmpty(mUser.getiClassId())) {
			ToastUtil.showShort(mContext, "还没有班级");
		} else if (isGetOver) {
			ToastUtil.showShort(mContext, "获取投票完毕");
		} else {
			mLoadDialog.show("获取投票中...");
			BmobQuery<TbVote> query = new BmobQuery<>();
			query.addWhereEqualTo("iClassId", mUser.getiClassId());
			query.setSkip(skip);// from skip
			query.setLimit(LIMIT);// query to limit
			query.order("-createdAt");// descending
			query.findObjects(mContext, new FindListener<TbVote>() {
				@Override
				public void onSuccess(List<TbVote> dataList) {
					// With 25 votes the pages hold 10, 10 and 5, and the 5 sets isGetOver. With
					// exactly 20, the third query returns 0 rows and sets it then.
					if (dataList.size() < LIMIT) {
						isGetOver = true;
					}
					// skip moves forward even after a short last page; isGetOver blocks any
					// further query anyway.
					skip += LIMIT;
					mAdapter.addDatas(dataList);
					mLoadDialog.dismiss();
				}

				@Override
				public void onError(int i, String s) {
					mLoadDialog.dismiss("获取数据失败");
					showErrorLog(TAG, i, s);
				}
			});
		}
	}

	// 初始化 - 界面布局
	private void initView() {
		final TopBarWidget widget = (TopBarWidget) findViewById(R.id.tbw_vote_home);//顶部栏
		widget.setBackButton(this);//返回按钮
		ImageButton ibAdd = widget.getRightButton(R.drawable.add);//添加按钮
		ibAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, VoteCreateActivity.class);
				startActivityForResult(intent, REQUEST_CODE_ADD);
			}
		});

		//数据适配器
		mAdapter = new CommonAdapter<TbVote>(mContext, mDatas, R.layout.lv_item_vote_home) {

			@Override
			public void convert(ViewHolder helper, TbVote item) {
				// Needs an end time of at least 16 characters: it drops characters 0 to 4 and
				// keeps the eleven from index 5 to 15.
				helper.setText(R.id.tv_time_lv_item_vote, item.getEndTime().substring(5, 16));
				helper.setText(R.id.tv_title_lv_item_vote, item.getTitle());

				//投票状态
				TextView tvStatus = helper.getView(R.id.tv_status_lv_item_vote);
				String status = item.getStatus();
				// Only the exact text "已结束" counts as ended. Any other status, including null, is
				// shown as "进行中" on a green background.
				if ("已结束".equals(status)) {//进行中 or 已结束
					tvStatus.setText("已结束");
					Drawable drawable = getResources().getDrawable(android.R.color.holo_red_dark);
					tvStatus.setBackgroundDrawable(drawable);
				} else {
					tvStatus.setText("进行中");
					Drawable drawable = getResources().getDrawable(android.R.color.holo_green_dark);
					tvStatus.setBackgroundDrawable(drawable);
				}
			}
		};
		ListView listView = (ListView) findViewById(R.id.lv_vote_activity);// 数据列表
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//查看投票详情
				Intent intent = new Intent(mContext, VoteDetailActivity.class);
				// The whole TbVote is passed as an extra under TAG, which requires it to be
				// Serializable or Parcelable.
				intent.putExtra(TAG, mDatas.get(position));
				startActivityForResult(intent, REQUEST_CODE_DETAIL);
			}
		});

		setLVEmptyView(listView, "没有投票信息");// set listView emptyView
		// 设置滚动到底部监听
		new WidgetUtil().setListViewScrollBottomListener(listView, new WidgetUtil.ListViewScrollBottomListener() {
			@Override
			public void scrollBottom() {
				refreshData();// 获取数据
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//新增投票 or 查看投票
		if (resultCode == RESULT_OK && (requestCode == REQUEST_CODE_ADD || requestCode == REQUEST_CODE_DETAIL)) {
			skip = 0;// 从第0行开始重新查找
			mDatas.clear();// clear data
			mAdapter.notifyDataSetChanged();
			// All three resets must happen before refreshData: a stale skip would start mid-list,
			// uncleared data would duplicate rows, and a true isGetOver would only show a toast.
			isGetOver = false;// 修改为false,要不查找不到
			refreshData();// 获取数据
		}
	}
}
