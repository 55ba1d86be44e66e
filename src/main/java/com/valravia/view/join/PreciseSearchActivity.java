/*
 * Lets the user pick a province and then a university from local data, and lists the classes of
 * that university from a Bmob query, 20 at a time. The province names are read once from
 * ClientDAO. Picking a province reloads its university list and selects index 0. Selecting a
 * university resets paging (skip, isGetOver, mDatas) and requests the first page. The choice
 * itself is made in CommonListActivity, which receives a title and a JSON name list and returns
 * the chosen index. Reaching the list bottom requests the next page, and tapping a row opens
 * SearchClassDetailActivity.
 */
package com.valravia.view.join;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.valravia.R;
import com.valravia.adapter.CommonAdapter;
import com.valravia.adapter.ViewHolder;
import com.valravia.dao.ClientDAO;
import com.valravia.domain.TbClass;
import com.valravia.utils.ToastUtil;
import com.valravia.utils.WidgetUtil;
import com.valravia.view.BaseActivity;
import com.valravia.view.common.CommonListActivity;
import com.valravia.widget.ItemBarWidget;
import com.valravia.widget.TopBarWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PreciseSearchActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PreciseSearchActivity";
    /**
     * Serves as the page size and as the end test: a page shorter than LIMIT means there is
     * nothing more to fetch.
     */
    private static final int LIMIT = 20;//一次加载的条数
    private static final int REQUEST_CODE_PROVINCE = 0;//选择省份的请求码
    private static final int REQUEST_CODE_UNIVERSITY = 1;//选择学校的请求码


    private CommonAdapter<TbClass> mAdapter;
    /**
     * The list behind mAdapter. universityChange clears it, and the item-click handler reads it by
     * row position.
     */
    private List<TbClass> mDatas = new ArrayList<TbClass>();

    private ClientDAO dao;
    private TextView tvProvince;
    private TextView tvUniversity;

    /**
     * Display names kept in the same order as provinces and universities, so an index picked from
     * a name list also indexes the matching row list.
     */
    private List<String> provinceList = new ArrayList<String>();
    private List<String> universityList = new ArrayList<String>();

    /**
     * Rows from ClientDAO, read by the keys "pName"/"pCode" for provinces and
     * "university"/"universityId" for universities.
     */
    private List<Map<String, Object>> provinces;
    private List<Map<String, Object>> universities;
    /**
     * Id of the current university. The scroll listener reuses it so later pages query the same
     * university.
     */
    private String uId;

    //当前选中的省份和学校
    private int pPosition = 0;
    /**
     * Index into universityList. It is reset to 0 whenever the province changes, because the old
     * index belonged to the previous province's list.
     */
    private int uPosition = 0;
    /**
     * Number of rows already fetched for the current university. It grows by LIMIT after each
     * successful page.
     */
    private int skip = 0;
    private boolean isGetOver = false;//是否获取完毕

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_precise_search);
        // initData can call finish() on a local data failure. Stopping here keeps initView from
        // calling provinceList.get(pPosition) on lists that were never filled.
        initData();
        if (isFinishing()) return;//本地数据访问失败，已关闭
        initView();
    }

    private void initData() {
        dao = new ClientDAO(mContext);
        //获取所有得省份
        provinces = dao.getProvinces();
        if (provinces == null) {
            ToastUtil.showShort(mContext, "本地数据访问失败");
            finish();
            return;
        }
        // Concatenating with "" turns a missing pName into the text "null" instead of throwing.
        // Once the names are filled, province 0 is selected, which loads its universities and the
        // first class page.
        for (int i = 0; i < provinces.size(); i++) {
            //加入省份数据集合中
            provinceList.add("" + provinces.get(i).get("pName"));
        }
        //初始化学校数据
        provinceChange(pPosition);
    }

    /**
     * 省份改变后改变数据
     *
     * @param provincePosition 选中省份的位置
     */
    public void provinceChange(int provincePosition) {
        pPosition = provincePosition;
        uPosition = 0;//重置学校位置
        String pCode = String.valueOf(provinces.get(pPosition).get("pCode"));//获取当前选择省份的编号
        //判断编号是否正常
        if (TextUtils.isEmpty(pCode)) {
            ToastUtil.showShort(mContext, "本地数据访问失败");
            finish();
            return;
        }
        universities = dao.getUniversities(pCode);//获取当前选择省份所在学校
        if (universities == null) {//判断数据是否正常
            ToastUtil.showShort(mContext, "本地数据访问失败");
            finish();
            return;
        }
        // Cleared before refilling so each index still matches the new universities rows.
        universityList.clear();//删除上一次的数据
        for (int i = 0; i < universities.size(); i++) {//根据学校数据集合加入学校名称
            String name = "" + universities.get(i).get("university");
            universityList.add(name);
        }
        //学校数据改变
        universityChange(uPosition);
    }

    /**
     * 学校改变后改变数据
     *
     * @param universityPosition 选中学校的位置
     */
    private void universityChange(int universityPosition) {
        uPosition = universityPosition;
        // This id filters every class query for this university until another one is chosen.
        uId = String.valueOf(universities.get(uPosition).get("universityId"));
        if (uId == null) {//判断数据是否正常
            ToastUtil.showShort(mContext, "本地数据访问失败");
            finish();
        } else {//获取新数据
            // Restarts paging: after three pages skip is 60, and switching university brings it
            // back to 0 with an empty list.
            isGetOver = false;//标记未获取完毕
            skip = 0;//重置skip
            mDatas.clear();//清除上一次的数据
            loadData(uId);//获取新数据
        }
    }

    /**
     * 获取数据
     *
     * @param uId 学校编号
     */
    private void loadData(String uId) {
        // Once the end has been reached, further scrolls only show a toast and send no request.
        if (isGetOver) {//判断时候已经获取完毕
            ToastUtil.showShort(mContext, "获取数据完毕");
        } else {//发起请求
            mLoadDialog.show("获取数据中...");
            //发起数据查询请求
            BmobQuery<TbClass> query = new BmobQuery<>();
            // Page n is requested with skip = 20 × (n − 1), for example skip 40 for the third
            // page.
            query.addWhereEqualTo("uId", uId);
            query.setLimit(LIMIT);//获取LIMIT条数据
            query.setSkip(skip);//跳过已获取的数据
            query.findObjects(mContext, new FindListener<TbClass>() {
                @Override
                public void onSuccess(List<TbClass> list) {
                    // With 45 matching classes the pages hold 20, 20 and 5 rows, and the third
                    // sets isGetOver. With exactly 40, a third request returns 0 rows and sets it.
                    if (list.size() < LIMIT) {//判断是否获取完毕
                        isGetOver = true;
                    }
                    mAdapter.addDatas(list);//将数据显示到页面
                    // skip only advances on success. After a failure, the next scroll asks for the
                    // same page again.
                    skip += LIMIT;//规定下一次跳过的条数
                    mLoadDialog.dismiss();
                }

                @Override
                public void onError(int i, String s) {
                    showErrorLog(TAG, i, s);
                    mLoadDialog.dismiss("获取数据失败");
                }
            });

        }
    }

    /**
     * 初始化页面
     */
    private void initView() {
        final TopBarWidget tbwTitle = (TopBarWidget) findViewById(R.id.tbw_precise_search);
        tbwTitle.setBackButton(this);

        ItemBarWidget ibwProvince = (ItemBarWidget) findViewById(R.id.ibw_province_precise_search);
        ItemBarWidget ibwUniversity = (ItemBarWidget) findViewById(R.id.ibw_university_precise_search);
        ibwProvince.setOnClickListener(this);
        ibwUniversity.setOnClickListener(this);

        // The returned text views are kept so onActivityResult can show the new names after a
        // pick. Both start at the current indexes.
        tvProvince = (TextView) ibwProvince.getViewByType(1, "省份", provinceList.get(pPosition));
        tvUniversity = (TextView) ibwUniversity.getViewByType(1, "学校", universityList.get(uPosition));
        tvUniversity.setTextSize(16);

        //适配器
        mAdapter = new CommonAdapter<TbClass>(mContext, mDatas, R.layout.lv_item_search_class) {
            @Override
            public void convert(ViewHolder helper, TbClass item) {
                helper.setText(R.id.tv_name_lv_item_search, item.getClassName());
                helper.setText(R.id.tv_grade_lv_item_search, item.getEntryYear() + "级");
                helper.setText(R.id.tv_province_lv_item_search, item.getProvince());
                helper.setText(R.id.tv_university_lv_item_search, item.getUniversity());
            }
        };
        ListView lvClass = (ListView) findViewById(R.id.lv_class_precise_search);
        lvClass.setAdapter(mAdapter);
        lvClass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The TbClass is passed as an extra under the key "SearchClassDetailActivity", so
                // it must be Serializable or Parcelable.
                TbClass tbClass = mDatas.get(position);
                Intent intent = new Intent(mContext, SearchClassDetailActivity.class);
                intent.putExtra("SearchClassDetailActivity", tbClass);
                startActivity(intent);
            }
        });
        //设置空布局
        setLVEmptyView(lvClass, null);

        //设置滚动监听
        new WidgetUtil().setListViewScrollBottomListener(lvClass, new WidgetUtil.ListViewScrollBottomListener() {
            @Override
            public void scrollBottom() {
                //再次加载班级数据
                loadData(uId);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibw_province_precise_search://点击选择省份
                // The picker gets a title plus the name list serialized with gson. It is expected
                // to return the chosen index as an int extra under "CommonListActivity".
                String[] data = new String[]{"选择省份", gson.toJson(provinceList)};
                Intent intent = new Intent(mContext, CommonListActivity.class);
                intent.putExtra("CommonListActivity", data);
                startActivityForResult(intent, REQUEST_CODE_PROVINCE);
                break;
            case R.id.ibw_university_precise_search://点击选择学校
                data = new String[]{"选择学校", gson.toJson(universityList)};
                intent = new Intent(mContext, CommonListActivity.class);
                intent.putExtra("CommonListActivity", data);
                startActivityForResult(intent, REQUEST_CODE_UNIVERSITY);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            // A default of -1 means the picker returned no index. Results other than RESULT_OK are
            // ignored.
            int position = data.getIntExtra("CommonListActivity", -1);
            //判断数据是否完好
            if (position == -1) {
                ToastUtil.showShort(mContext, "获取数据失败");
            } else {
                switch (requestCode) {
                    case REQUEST_CODE_PROVINCE:
                        //判断是否点击了不同省份
                        if (position != pPosition) {
                            //根据省份改变进行更新
                            provinceChange(position);
                            // The university label is refreshed as well, because provinceChange
                            // reset uPosition to 0, the first university of the new province.
                            tvProvince.setText(provinceList.get(pPosition));
                            tvUniversity.setText(universityList.get(uPosition));
                        }
                        break;
                    case REQUEST_CODE_UNIVERSITY:
                        // Picking the same university again keeps the current results without a
                        // new query.
                        if (position != uPosition) {
                            //根据学校的改变进行更新
                            universityChange(position);
                            tvUniversity.setText(universityList.get(uPosition));
                        }
                        break;
                }
            }
        }
    }
}
