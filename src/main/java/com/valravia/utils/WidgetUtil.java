/*
 * Adds a hook that reports when a list comes to rest at its last row.
 */
package com.valravia.utils;

import android.widget.AbsListView;
import android.widget.ListView;

/**
 * @description 控件工具
 */
public class WidgetUtil {

    public interface ListViewScrollBottomListener {
        void scrollBottom();
    }

    /**
     * 用户把列表滑到最后一行并停下时回调 scrollBottom()
     */
    public void setListViewScrollBottomListener(ListView listView,
                                                final ListViewScrollBottomListener listener) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Checking only on the idle state fires once per stop, not on every scroll frame.
                // With 20 rows, the last visible position must be 19.
                if (scrollState == SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    listener.scrollBottom();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
    }
}
