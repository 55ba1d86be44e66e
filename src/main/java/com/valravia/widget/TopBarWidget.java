/*
 * A title bar that inflates its layout and exposes its parts: left and right image buttons, a
 * title text, a title row holding two buttons, and a dot image. Only the title text is set from
 * XML, through topTitle. getLeftButton and getRightButton set an image, make the button visible
 * and return it so the caller can attach a listener. The other getters return their views
 * unchanged, so callers control the visibility of the dot and the title buttons.
 */
package com.valravia.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valravia.R;

/**
 * <pre>
 * description：顶部标题栏：左按钮、标题（或两个切换按钮）、右按钮和红点
 * </pre>
 */
public class TopBarWidget extends RelativeLayout {
    private ImageButton ibtnLeft;
    private ImageButton ibtnRight;
    private TextView tvTitle;
    private LinearLayout llTitle;
    private Button btnLeftTitle;
    private Button btnRightTitle;
    private ImageView ivDot;

    public TopBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_top_bar, this);
        ibtnLeft = (ImageButton) findViewById(R.id.ibtn_left_top_bar);
        ibtnRight = (ImageButton) findViewById(R.id.ibtn_right_top_bar);
        tvTitle = (TextView) findViewById(R.id.tv_title_top_bar);
        llTitle = (LinearLayout) findViewById(R.id.ll_title_top_bar);
        btnLeftTitle = (Button) findViewById(R.id.btn_left_title_top_bar);
        btnRightTitle = (Button) findViewById(R.id.btn_right_title_top_bar);
        ivDot = (ImageView) findViewById(R.id.iv_dot_top_bar);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TopBarWidget);
        tvTitle.setText(a.getString(R.styleable.TopBarWidget_topTitle));
        a.recycle();
        // Falls back to blue only when the XML gave no background, so a background set in the
        // layout wins.
        if (getBackground() == null) {
            setBackgroundColor(0xFF2DA4E0);
        }
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * 显示返回按钮，点击关闭activity
     */
    public void setBackButton(final Activity activity) {
        // Goes through getLeftButton, so it replaces any earlier left icon and click listener.
        getLeftButton(R.drawable.btn_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    public ImageButton getLeftButton(int res) {
        // Each call overwrites the image and never hides the button.
        ibtnLeft.setImageResource(res);
        ibtnLeft.setVisibility(VISIBLE);
        return ibtnLeft;
    }

    public ImageButton getRightButton(int res) {
        ibtnRight.setImageResource(res);
        ibtnRight.setVisibility(VISIBLE);
        return ibtnRight;
    }

    public ImageView getDot() {
        return ivDot;
    }

    public LinearLayout getLLTitle() {
        return llTitle;
    }

    public TextView getTitleWidget() {
        return tvTitle;
    }

    public Button getLeftTitleButton() {
        return btnLeftTitle;
    }

    public Button getRightTitleButton() {
        return btnRightTitle;
    }
}
