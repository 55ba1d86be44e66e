/*
 * Builds a drop-down menu: a ListView fed by a CommonAdapter and shown in a focusable PopupWindow
 * below an anchor. A plain string list gets an adapter with one text per row. The list is built
 * once in the constructor, while each show() wraps it in a new PopupWindow. setOff and the click
 * listener therefore apply from the next show, and dismiss() needs show() to have run first.
 */
package com.valravia.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.valravia.R;
import com.valravia.adapter.CommonAdapter;
import com.valravia.adapter.ViewHolder;

import java.util.List;

/**
 * @description 下拉菜单（PopupWindow 中的 ListView）
 */
public class PWMenu {
    private Context mContext;
    private ListView listView;
    private PopupWindow popupWindow;
    private int xOff;
    private int yOff;

    public PWMenu(Context context, List<String> items) {
        this(context, new CommonAdapter<String>(context, items, R.layout.lv_item_pw_menu) {
            @Override
            public void convert(ViewHolder helper, String item) {
                helper.setText(R.id.tv_item_pw_menu, item);
            }
        });
    }

    /**
     * The list and its adapter live as long as this menu and are reused by every popup.
     */
    public PWMenu(Context context, CommonAdapter<?> adapter) {
        mContext = context;
        listView = new ListView(context);
        listView.setAdapter(adapter);
    }

    /** 显示前设置的额外偏移 */
    public void setOff(int xOff, int yOff) {
        this.xOff = xOff;
        this.yOff = yOff;
    }

    /**
     * 在 anchor 下方右对齐显示，宽度为屏幕宽度的 1/n
     */
    public void show(View anchor, int n) {
        // With a 1080 px screen and n = 3, the menu is 360 px wide. n must not be 0.
        int width = SystemUtil.getScreenWidth(mContext) / n;
        // WRAP_CONTENT height lets the list size to its rows. focusable=true lets the popup take
        // input.
        popupWindow = new PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        // Shifting by anchor width minus menu width lines up the right edges. A 200 px anchor and
        // a 360 px menu give -160, plus xOff.
        popupWindow.showAsDropDown(anchor, anchor.getWidth() - width + xOff, yOff);
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
