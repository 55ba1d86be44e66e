/*
 * A generic list adapter that holds a list of items and leaves row binding to subclasses through
 * convert. getView asks ViewHolder.get for a holder built from the single layout id, passes it and
 * the item to convert, and returns the holder's convert view. The add and set methods change the
 * list and call notifyDataSetChanged, so the attached list redraws.
 */
package com.valravia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 通用的适配器抽象类 使用这样的对象将会代理AdapterView
 * <p> AdapterView 子类有 ListView  GridView AbsListView 等
 * <p > 适配器可以代理 填充数据 更新数据以及 加载视图
 * <p >因为 getView的时候不断的 使用findViewById 性能太差 使用　ViewHolder来减少　查询
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context adapterContext;
    protected final int adapterItemLayoutId;
    protected LayoutInflater adapterInflater;
    protected List<T> adapterDatas;

    public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
        this.adapterContext = context;
        this.adapterInflater = LayoutInflater.from(adapterContext);
        this.adapterItemLayoutId = itemLayoutId;

        // A null list becomes an empty one, so getCount and the add methods work without null
        // checks.
        if (mDatas == null) {
            this.adapterDatas = new ArrayList<T>();
        } else {
            this.adapterDatas = mDatas;
        }

    }


    /**
     * 设置数据源 放弃最先的数据源
     *
     * @param datas 传入的数据源
     */
    public void setDatas(List<T> datas) {
        // Clears the held list in place, so a list the caller passed to the constructor is emptied
        // too.
        this.adapterDatas.clear();
        addDatas(datas);
    }

    /**
     * 适配器 添加数据源但不覆盖 当前的数据源
     */
    public void addDatas(List<T> addDatas) {

        // A null or empty argument adds nothing, but the adapter is still notified and redraws.
        if (addDatas != null && !addDatas.isEmpty()) {
            adapterDatas.addAll(addDatas);
        }
        //和Activity中适配器相同 添加后刷新adapter
        notifyDataSetChanged();

    }

    /**
     * 适配器 增加数据源结尾添加单一的数据对象
     */
    public void addData(T data) {
        if (data != null) {
            if (adapterDatas == null) {
                adapterDatas = new ArrayList<T>();
            }
            adapterDatas.add(data);
            //和Activity中适配器相同 添加后刷新adapter
            notifyDataSetChanged();
        }

    }
    /**
     * 适配器 在数据源开头添加单一的数据对象
     */
    public void addDataFirst(T data) {
        if (data != null) {
            if (adapterDatas == null) {
                adapterDatas = new ArrayList<T>();
            }
            // Inserting at index 0 shifts every existing item down by one. Because getItemId
            // returns the position, every row's id changes as well.
            adapterDatas.add(0,data);
            //和Activity中适配器相同 添加后刷新adapter
            notifyDataSetChanged();
        }

    }
    public Context getContext() {
        return adapterContext;
    }

    @Override
    public int getCount() {
        return adapterDatas.size();
    }

    @Override
    public T getItem(int position) {
        return adapterDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {

        // Reuses or creates a holder for this position; convert then fills it with the item at the
        // same position.
        ViewHolder viewHolder = getViewHolder(position, contentView, parent);

        convert(viewHolder, getItem(position));

        return viewHolder.getConvertView();

    }

    private ViewHolder getViewHolder(int position, View convertView,
                                     ViewGroup parent) {
        return ViewHolder.get(adapterContext, convertView, parent,
                adapterItemLayoutId, position);
    }

    /**
     * Subclasses bind one item into the holder's views. Every field must be set on each call,
     * because holders are reused across positions.
     */
    public abstract void convert(ViewHolder viewHolder, T item);
}
