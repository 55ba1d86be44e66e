/*
 * A tab button that stacks an icon over a title and switches both between a normal look and a
 * selected look. setIcon must be called before setTabSelected, since until then both resource ids
 * are 0.
 */
package com.valravia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valravia.R;

/**
 * <pre>
 * description：底部选项卡按钮：图标在上，标题在下
 * </pre>
 */
public class MainButtonWidget extends LinearLayout {
    private ImageView ivIcon;
    private TextView tvTitle;
    private int normalRes;
    private int pressedRes;

    public MainButtonWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.widget_main_button, this);
        ivIcon = (ImageView) findViewById(R.id.iv_icon_main_button);
        tvTitle = (TextView) findViewById(R.id.tv_title_main_button);
    }

    public void setIcon(int normalRes, int pressedRes) {
        this.normalRes = normalRes;
        this.pressedRes = pressedRes;
        // Starts with the normal icon, so a tab that was just set up looks unselected.
        ivIcon.setImageResource(normalRes);
    }

    /**
     * Returns this so calls can be chained.
     */
    public MainButtonWidget setTitle(String title) {
        tvTitle.setText(title);
        return this;
    }

    public void setTabSelected(boolean selected) {
        ivIcon.setImageResource(selected ? pressedRes : normalRes);
        // Colors are ARGB ints. Selected text uses 0xFF2DA4E0, the same value TopBarWidget uses as
        // its default background; unselected text uses grey 0xFF888888.
        tvTitle.setTextColor(selected ? 0xFF2DA4E0 : 0xFF888888);
    }
}
