/*
 * Lets the user pick an avatar from images bundled in the app's assets. initData scans the asset
 * root for files whose names start with "valravia_photo", decoding each into a Bitmap. initView
 * shows those bitmaps in a grid. Tapping a cell returns that image's file name to the caller with
 * RESULT_OK, stored as an extra keyed by TAG.
 */
package com.valravia.view.myself;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.valravia.R;
import com.valravia.adapter.CommonAdapter;
import com.valravia.adapter.ViewHolder;
import com.valravia.utils.ImageTools;
import com.valravia.view.BaseActivity;
import com.valravia.widget.TopBarWidget;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * description：修改头像时选择头像图片的页面
 * </pre>
 */

public class MyselfChoosePhotoActivity extends BaseActivity {

    public static final String TAG = "MyselfChoosePhotoActivity";

    /**
     * In the normal path both lists are filled in the same loop, so index i in mDatas and in names
     * refers to the same asset; onItemClick depends on this.
     */
    private List<Bitmap> mDatas = new ArrayList<>();
    private List<String> names = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myself_choose_photo);
        initData();
        initView();
    }

    private void initData() {
        AssetManager manager = getAssets();
        try {
            // An empty path lists the root of the assets folder.
            String[] files = manager.list("");
            for (String fileName : files) {
                if (fileName.startsWith("valravia_photo")) {
                    names.add(fileName);

                    InputStream is = manager.open(fileName);
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    mDatas.add(bitmap);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        TopBarWidget widget = (TopBarWidget) findViewById(R.id.tbw_myself_choose_photo);
        widget.setTitle("选择头像");
        widget.setBackButton(this);

        CommonAdapter<Bitmap> adapter = new CommonAdapter<Bitmap>(mContext,
                mDatas, R.layout.gv_item_myself_choose_photo) {
            @Override
            public void convert(ViewHolder helper, Bitmap item) {
                ImageView image = helper.getView(R.id.iv_photo_gv_item_myself_choose_photo);
                // The bitmap is set as the cell's background, converted to a Drawable first.
                image.setBackground(ImageTools.bitmapToDrawable(item));
            }
        };
        GridView gvPhoto = (GridView) findViewById(R.id.gv_myself_choose_photo);
        gvPhoto.setAdapter(adapter);
        gvPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reuses the launching intent to carry the chosen file name back, not the bitmap
                // itself.
                Intent intent = getIntent();
                intent.putExtra(MyselfChoosePhotoActivity.TAG, names.get(position));
                MyselfChoosePhotoActivity.this.setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }
}
