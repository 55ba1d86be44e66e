/*
 * A horizontal row that inflates its title, content and forward-arrow views into itself and fills
 * them from the XML attributes itemTitle, itemContent and showForward. The arrow is hidden by
 * default. After that, callers read or replace the texts, show or hide the arrow, or call
 * getViewByType to set both texts at once and get the content TextView back.
 */
package com.valravia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valravia.R;

/**
 * <pre>
 * description：条目栏：标题 …… 内容 [›]，整个条目作为点击对象
 * </pre>
 */
public class ItemBarWidget extends LinearLayout {
    private TextView tvTitle;
    private TextView tvContent;
    private ImageView ivForward;

    public ItemBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Inflating with this as root attaches the layout's views directly, so the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(R.layout.widget_item_bar, this);
        tvTitle = (TextView) findViewById(R.id.tv_title_item_bar);
        tvContent = (TextView) findViewById(R.id.tv_content_item_bar);
        ivForward = (ImageView) findViewById(R.id.iv_forward_item_bar);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemBarWidget);
        tvTitle.setText(a.getString(R.styleable.ItemBarWidget_itemTitle));
        tvContent.setText(a.getString(R.styleable.ItemBarWidget_itemContent));
        // The arrow stays hidden unless the XML sets showForward to true.
        setForward(a.getBoolean(R.styleable.ItemBarWidget_showForward, false));
        // A TypedArray must be recycled once its values have been read.
        a.recycle();
    }

    public String getContent() {
        return tvContent.getText().toString();
    }

    public void setContent(String content) {
        tvContent.setText(content);
    }

    public TextView getContentView() {
        return tvContent;
    }

    public String getTitle() {
        return tvTitle.getText().toString();
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setForward(boolean show) {
        // Uses GONE rather than INVISIBLE, so the row gives up the arrow's space.
        ivForward.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * type 1：设置标题和内容、显示箭头，返回内容TextView
     */
    public View getViewByType(int type, String title, String content) {
        setTitle(title);
        setContent(content);
        // Any type other than 1 leaves the arrow as it was and does not hide it.
        if (type == 1) {
            setForward(true);
        }
        return tvContent;
    }
}
