/*
 * Lists every user who shares the current user's iClassId, with name and avatar, and opens
 * AlumniDetailActivity for the tapped user. initData starts the Bmob query and shows a loading
 * dialog, and its success callback hands the rows to mAdapter, which initView assigns after the
 * query is started. The list's item click reads mDatas, the list the adapter was built on.
 */
package com.valravia.view.alumni;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.valravia.R;
import com.valravia.adapter.CommonAdapter;
import com.valravia.adapter.ViewHolder;
import com.valravia.domain.TbUser;
import com.valravia.utils.ImageTools;
import com.valravia.view.BaseActivity;
import com.valravia.widget.TopBarWidget;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * AlumniHomeActivity.java
 * 同学录主页
 */
public class AlumniHomeActivity extends BaseActivity {
    public static final String TAG = "AlumniHomeActivity";

    private CommonAdapter<TbUser> mAdapter;
    private List<TbUser> mDatas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alumni_home);
        initData();
        initView();
    }

    private void initData() {
        if (!TextUtils.isEmpty(mUser.getiClassId())) {
            // The dialog is only shown when there is a class to query; on error it is dismissed
            // with a message.
            mLoadDialog.show("获取数据中");
            BmobQuery<TbUser> query = new BmobQuery<>();
            // The whole class is fetched in one request of up to 999 users, with no paging.
            query.setLimit(999);
            query.addWhereEqualTo("iClassId", mUser.getiClassId());
            query.findObjects(mContext, new FindListener<TbUser>() {
                @Override
                public void onSuccess(List<TbUser> tbUsers) {
                    mAdapter.setDatas(tbUsers);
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

    private void initView() {
        TopBarWidget tbwAlumniHome = (TopBarWidget) findViewById(R.id.tbw_alumni_home);
        tbwAlumniHome.setBackButton(this);
        mAdapter = new CommonAdapter<TbUser>(mContext, mDatas, R.layout.lv_item_alumni) {
            @Override
            public void convert(ViewHolder helper, TbUser item) {
                // Example: real name Li and username li01 show as "Li（li01）".
                String name = item.getRealName() + "（" + item.getUsername() + "）";
                helper.setText(R.id.tv_name_lv_item_alumni, name);

                ImageView ivPhoto = helper.getView(R.id.iv_photo_lv_item_alumni);
                String photoName = item.getPhotoName();
                // Names starting with "valravia_photo" are read from the app's assets. Any other name
                // goes through getBitmap.
                if (photoName.startsWith("valravia_photo")) {
                    try {
                        // The photo name is used directly as the asset path.
                        InputStream inputStream = getAssets().open(photoName);
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                        if (bitmap != null) {
                            ivPhoto.setBackground(ImageTools.bitmapToDrawable(bitmap));
                        } else {
                            // A file that does not decode falls back to the default photo; an
                            // IOException only prints its trace and leaves the background
                            // unchanged.
                            ivPhoto.setBackgroundResource(R.drawable.valravia_photo_main);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Other names go through getBitmap, with the same default photo when it
                    // returns null.
                    Bitmap bitmap = getBitmap(photoName);
                    if (bitmap != null) {
                        ivPhoto.setBackground(ImageTools.bitmapToDrawable(bitmap));
                    } else {
                        ivPhoto.setBackgroundResource(R.drawable.valravia_photo_main);
                    }
                }
            }
        };

        ListView lvAlumni = (ListView) findViewById(R.id.lv_alumni_home);
        lvAlumni.setAdapter(mAdapter);
        lvAlumni.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(mContext, AlumniDetailActivity.class);
                // The tapped user goes under TAG, the key AlumniDetailActivity reads it back with.
                intent.putExtra(TAG, mDatas.get(position));
                startActivity(intent);
            }
        });
        // Shown when the class has no users or no class id is set.
        setLVEmptyView(lvAlumni, "没有同学");
    }
}
