/*
 * Shows one notification that the launching Intent passes as a Serializable extra under TAG.
 * onCreate binds the views first, then fillData writes the content, creation time and sender into
 * them.
 */
package com.valravia.view.notify;

import android.os.Bundle;
import android.widget.TextView;

import com.valravia.R;
import com.valravia.domain.TbNotify;
import com.valravia.view.BaseActivity;
import com.valravia.widget.ItemBarWidget;
import com.valravia.widget.TopBarWidget;

/**
 * 类说明：通知详情界面
 */
public class NotifyDetailActivity extends BaseActivity {

    /**
     * Key that callers use for the TbNotify extra.
     */
    public static final String TAG = "NotifyDetailActivity";
    private ItemBarWidget ibwSender;
    private ItemBarWidget ibwTime;
    private TextView tvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_detail);
        initView();
        // This must run after initView, because it writes into the views that initView looks up.
        fillData();
    }

    private void initView() {
        TopBarWidget topBarWidget = (TopBarWidget) findViewById(R.id.tbw_notify_detail);
        topBarWidget.setBackButton(this);
        ibwTime = (ItemBarWidget) findViewById(R.id.ibw_time_notify_detail);
        ibwSender = (ItemBarWidget) findViewById(R.id.ibw_sender_notify_detail);
        tvContent = (TextView) findViewById(R.id.tv_content_notify_detail);
    }

    private void fillData() {
        // The extra must be a TbNotify, or the cast fails.
        TbNotify notify = (TbNotify) getIntent().getSerializableExtra(NotifyDetailActivity.TAG);
        tvContent.setText(notify.getContent());
        ibwTime.setContent(notify.getCreatedAt());
        ibwSender.setContent(notify.getSender());
    }

}
