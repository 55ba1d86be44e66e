/*
 * Shows the class's point applications in pages: a manager sees every unprocessed one, anyone else
 * sees their own in any state. refreshData queries one page of LIMIT rows at offset skip, and
 * scrolling to the bottom calls it again until a short page sets isGetOver. Tapping a row opens
 * IntegralDealApplyActivity; a RESULT_OK return removes that row and pulls skip back by one so the
 * next page offset matches.
 */
package com.valravia.view.integral;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.valravia.R;
import com.valravia.adapter.CommonAdapter;
import com.valravia.adapter.ViewHolder;
import com.valravia.domain.TbIntegral;
import com.valravia.utils.ToastUtil;
import com.valravia.utils.WidgetUtil;
import com.valravia.view.BaseActivity;
import com.valravia.widget.TopBarWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分申请列表：管理员处理未处理的申请，普通用户查看自己的申请记录
 */
public class IntegralApplyListActivity extends BaseActivity {

	private static final int REQUEST_CODE_DEAL_APPLY = 0;
	private List<TbIntegral> mDatas = new ArrayList<TbIntegral>();
	private CommonAdapter<TbIntegral> mAdapter;
	private static final int LIMIT = 20;
	private int skip = 0;
	private boolean isGetOver = false;
	/**
	 * Static, so the value is shared by every instance of this screen and visible to other
	 * classes; onCreate overwrites it from the launching extra.
	 */
	public static boolean isManager = false;
	public static final String TAG = "IntegralDealApplyActivity";
	private int mPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_apply_list);

		isManager = getIntent().getBooleanExtra("IntegralHomeActivity", false);

		// mAdapter is only assigned in initView, and the success callback below appends to it.
		refreshData();
		initView();
	}

	/**
	 * 刷新数据
	 */
	private void refreshData() {
		// Once a short page has arrived, further calls only show a toast and send no query.
		if (isGetOver) {
			ToastUtil.showShort(mContext, "已获取完全部申请");
		} else {
			mLoadDialog.show("获取申请中...");
			BmobQuery<TbIntegral> query = new BmobQuery<>();
			query.addWhereEqualTo("iClassId", mUser.getiClassId());
			query.order("-updatedAt");
			if (isManager) {
				// Managers filter by unprocessed state; other users filter by their own username
				// as applicant.
				query.addWhereEqualTo("type", "未处理");
			} else {
				query.addWhereEqualTo("applicantId", mUser.getUsername());
			}
			query.setLimit(LIMIT);
			query.setSkip(skip);
			query.findObjects(mContext, new FindListener<TbIntegral>() {

				@Override
				public void onSuccess(List<TbIntegral> list) {
					// A page shorter than LIMIT is the last; for example, 45 matches come as 20 at
					// skip 0, 20 at skip 20, then 5 at skip 40, which sets isGetOver.
					if (list.size() < LIMIT) {
						isGetOver = true;
					}
					skip += LIMIT;
					mAdapter.addDatas(list);
					mLoadDialog.dismiss();
				}

				@Override
				public void onError(int arg0, String arg1) {
					mLoadDialog.dismiss("获取数据失败");
					showErrorLog(TAG, arg0, arg1);
				}
			});
		}
	}

	private void initView() {
		TopBarWidget tbw = (TopBarWidget) findViewById(R.id.tbw_integral_apply_list);
		tbw.setBackButton(this);

		mAdapter = new CommonAdapter<TbIntegral>(mContext, mDatas, R.layout.lv_item_integral_apply_list) {

			@Override
			public void convert(ViewHolder helper, TbIntegral item) {
				helper.setText(R.id.tv_applicant_lv_item_integral_apply_list, item.getApplicant());
				helper.setText(R.id.tv_type_lv_item_integral_apply_list, item.getType());
			}
		};
		ListView applyList = (ListView) findViewById(R.id.lv_integral_apply_list);
		applyList.setAdapter(mAdapter);

		applyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intentTo = new Intent(mContext, IntegralDealApplyActivity.class);
				intentTo.putExtra("IntegralDealApplyActivity", mDatas.get(position));
				startActivityForResult(intentTo, REQUEST_CODE_DEAL_APPLY);
				// The tapped row is remembered so it can be removed when the deal screen returns.
				mPosition = position;
			}
		});

		// 加载更多
		new WidgetUtil().setListViewScrollBottomListener(applyList, new WidgetUtil.ListViewScrollBottomListener() {

			@Override
			public void scrollBottom() {
				refreshData();
			}
		});
		// Shows the given text when the list has no rows.
		setLVEmptyView(applyList, "没有申请");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_DEAL_APPLY:
				// The handled row is dropped and skip goes down by one, e.g. from 40 to 39, so the
				// next page starts right after the rows still shown.
				mDatas.remove(mPosition);
				mAdapter.notifyDataSetChanged();
				skip--;
				break;
			default:
				break;
			}
		}
	}

}
