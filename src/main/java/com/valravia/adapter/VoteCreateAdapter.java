/*
 * Backs the list of options on the vote-creation screen, one editable string per row. getView
 * builds a fresh row each time, with a two-digit number, an EditText whose edits are written back
 * into the list, and a delete button that removes that row's entry. The list-taking addData first
 * trims blank entries from the end and then appends the new ones.
 */
package com.valravia.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valravia.R;

import java.util.LinkedList;

/**
 * @desc 创建投票时 投票选项列表的适配器
 * <p> AdapterView 子类有 ListView  GridView AbsListView 等
 * <p >适配器可以代理 填充数据 更新数据以及 加载视图
 */
public class VoteCreateAdapter extends BaseAdapter {

    private Context mContext;
    private LinkedList<String> mDatas;

    public VoteCreateAdapter(Context context, LinkedList<String> datas) {

        this.mContext = context;
        // A null list becomes an empty LinkedList. Otherwise the caller's list is kept, so edits
        // and removals change it directly.
        if (datas == null) {
            datas = new LinkedList<String>();
        }
        mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void removeItem(int position) {
        mDatas.remove(position);
        notifyDataSetChanged();
    }

    public void addData(String s) {
        mDatas.add(s);
        notifyDataSetChanged();
    }

    /**
     * 当添加 多个 Item时 且最后一个位空字符串  这时就把 多余的　空字符串 去掉
     * @param datas 要添加的选项
     */
    public void addData(LinkedList<String> datas) {

        if(!mDatas.isEmpty()) {

            // Walks back from the end, removing entries that are blank after trim, and stops at
            // the first non-blank one. For example, ["a", "", " "] plus ["b"] becomes ["a", "b"].
            // A null datas throws in addAll.
            for (int i = (getCount() - 1) ; i >= 0; i--) {
                if("".equals(mDatas.get(i).trim())) {
                    mDatas.remove(i);
                } else {
                    break;
                }
            }
        }
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertview, ViewGroup parent) {

        // convertview is ignored and a new row is inflated every time, so each EditText carries
        // one watcher tied to this position, and no watcher left from another position fires.
        View view = LayoutInflater.from(mContext).inflate(R.layout.lv_item_vote_create, null);

        final TextView tvcount = (TextView) view.findViewById(R.id.tv_count_lv_item_vote_create);
        EditText etContent = (EditText) view.findViewById(R.id.et_lv_item_vote_create);
        // The text is set before the watcher is attached, so filling in the stored value does not
        // trigger a write-back.
        etContent.setText((String) getItem(position));
        // Numbers are one-based and padded to two digits: position 0 shows "01", and position 9
        // shows "10".
        if ((position + 1) < 10) {
            tvcount.setText("0" + (position + 1));
        } else {
            tvcount.setText("" + (position + 1));
        }

        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Each edit replaces the entry at the position captured when the row was built.
            @Override
            public void afterTextChanged(Editable s) {
                //把输入的内容写回对应位置的数据

                mDatas.set(position, s.toString());

            }
        });

        ImageButton ibDel = (ImageButton) view.findViewById(R.id.ibt_delete_lv_item_vote_create);
        ibDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // After the removal, notifyDataSetChanged rebuilds the rows, so later rows get new
                // numbers and capture their new positions.
                removeItem(position);
            }
        });
        return view;
    }
}
