/*
 * Caches an inflated list row and the child views found in it, so adapter rows can be reused.
 * get() either inflates a new row, which stores its holder as the row's tag, or takes the holder
 * back from a reused row's tag and updates its position. getView() then searches for each child id
 * once and answers later lookups from the SparseArray.
 */
package com.valravia.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * @desc CommonAdapter 使用的 ViewHolder，缓存 item 中的子 View
 */
public class ViewHolder {
    /**
     * Child views keyed by view id, filled lazily by getView.
     */
    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;
    private int position;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.position = position;
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // Storing the holder as the tag is what lets get() recover it when this row comes back as
        // convertView.
        this.convertView.setTag(this);
    }

    /**
     * convertView 为空时新建，否则复用其 tag 中的 ViewHolder 并更新位置
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent,
                                 int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        }
        // Requires convertView to have been inflated by this class; a view without a ViewHolder
        // tag fails here.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.position = position;
        return holder;
    }

    public View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public void setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
    }

    public int getPosition() {
        return position;
    }
}
