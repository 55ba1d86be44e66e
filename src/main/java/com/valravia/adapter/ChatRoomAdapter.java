/*
 * Supplies chat records to a list view, drawing each one in a left-hand or right-hand layout
 * depending on whether its sender id equals the id given to the constructor. getViewTypeCount and
 * getItemViewType report these two kinds, so the list only hands getView a recycled row of the
 * same kind. getView then fills in the text, time, sender name and icon. The time is hidden when a
 * record falls in the same minute as the one before it. Icons come from a bundled drawable, from
 * assets or from the SD image folder, through getIcon and getBitmap.
 */
package com.valravia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valravia.R;
import com.valravia.domain.TbChatRecord;
import com.valravia.tag.LocalTag;
import com.valravia.utils.ImageTools;
import com.valravia.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ChatRoomAdapter extends BaseAdapter {

    /**
     * The list passed to the constructor is kept, not copied, so the caller's changes show up
     * after notifyDataSetChanged.
     */
    private List<TbChatRecord> mDatas;
    private Context mContext;
    private String mCurObjId; //作为区分是 自己讲的话还是 别人说的话
    private LayoutInflater mInflater;

    private static final int MSG_COME_TYPE = 0; //作为一个观察者别人说的话
    private static final int MSG_TO_TYPE = 1; //自己说的话
    /**
     * Must equal the number of distinct values getItemViewType returns, and each of those values
     * must lie in 0..MSG_TYPE_COUNT-1, or list recycling fails.
     */
    private static final int MSG_TYPE_COUNT = 2;

    /**
     * A null list becomes an empty one, so getCount returns 0. objId must not be null, because
     * getItemViewType and getView call equals on it.
     */
    public ChatRoomAdapter(Context context, List<TbChatRecord> datas, String objId) {
        if (datas == null) {
            datas = new ArrayList<TbChatRecord>();
        }

        this.mCurObjId = objId; //用来区分左侧 还是右侧
        this.mDatas = datas;
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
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
        // The id is just the position, so it changes when records are inserted ahead of a row.
        return position;
    }

    /**
     * 该方法会调用下面的 getItemViewType用来确定是否 复用对应的视图
     *
     * @return 视图类型 必须为正整数
     */
    @Override
    public int getViewTypeCount() {
        return MSG_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        TbChatRecord msg = mDatas.get(position);
        // A null or different sender id gives MSG_COME_TYPE (0, left). Only an exact match gives
        // MSG_TO_TYPE (1, right).
        return mCurObjId.equals(msg.getSenderId()) ? MSG_TO_TYPE : MSG_COME_TYPE;
    }

    static class ViewHolder {
        public TextView tvMsgContent;
        public TextView tvTime;
        public ImageView ivIcon;
        public TextView tvUser;  //显示用户名
        public boolean isComeMsg = true; //true 左侧，false右侧
    }

    @Override
    public View getView(final int position, View convertview, ViewGroup parent) {

        final TbChatRecord msg = mDatas.get(position);
        //当前消息是否是 接收消息
        //getItemViewType如果不调用系统默认只有一个View_Type 导致 异常
        final boolean isComeMsg = !mCurObjId.equals(msg.getSenderId());
        ViewHolder viewHolder = null;

        // A non-null convertview was built for the same view type as this position, so its holder
        // already belongs to the matching left or right layout.
        if (convertview == null) {

            if (isComeMsg) {
                //接收到的消息
                convertview = mInflater.inflate(R.layout.lv_item_left_chat_room, null);
            } else {
                //传送出去的消息
                convertview = mInflater.inflate(R.layout.lv_item_right_chat_room, null);
            }

            viewHolder = new ViewHolder();
            // The child views are looked up once per inflated row and cached in the tag, so later
            // reuse skips findViewById.
            viewHolder.tvMsgContent = (TextView) convertview.findViewById(R.id.tv_msg_item_chat_room);
            viewHolder.tvTime = (TextView) convertview.findViewById(R.id.tv_time_item_chat_room);
            viewHolder.ivIcon = (ImageView) convertview.findViewById(R.id.iv_icon_item_chat_room);
            viewHolder.tvUser = (TextView) convertview.findViewById(R.id.tv_username_item_chat_room);
            viewHolder.isComeMsg = isComeMsg;
            convertview.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertview.getTag();
        }

        //设置内容
        viewHolder.tvMsgContent.setText(msg.getMsg());
        // For "yyyy-MM-dd HH:mm:ss" this keeps "MM-dd HH:mm:ss". A createdAt shorter than 19
        // characters throws StringIndexOutOfBoundsException.
        viewHolder.tvTime.setText(msg.getCreatedAt().substring(5, 19));

        //按分钟比较 与上一条消息的分钟不同时才显示时间
        if (position >= 1) {
            int prevPos = position-1;

            // Chars 0..16 are "yyyy-MM-dd HH:mm" in that format, so a later minute of any hour or
            // date compares greater.
            String prevTime=mDatas.get(prevPos).getCreatedAt().substring(0, 16);
            String curTime=msg.getCreatedAt().substring(0, 16);
            // A result of 1 or more means the minute is strictly later. For example, "..10:05"
            // against "..10:04" differs by '5'-'4' = 1, so the time is shown. An equal or earlier
            // minute hides it.
            if(curTime.compareTo(prevTime)>=1) {
                viewHolder.tvTime.setVisibility(View.VISIBLE);
            }else {
                // Visibility is set in every branch because a recycled row still carries whatever
                // visibility its last position gave it.
                viewHolder.tvTime.setVisibility(View.GONE);
            }
        }else {
            // The first row has no predecessor, so it always shows its time.
            viewHolder.tvTime.setVisibility(View.VISIBLE);
        }

        final String username = msg.getSenderRName();
        if (!TextUtils.isEmpty(username)) {
            viewHolder.tvUser.setText(username);
        } else {
            // Used when the sender name is null or empty.
            viewHolder.tvUser.setText("无名氏");
        }

        String photoName = msg.getIcon();
        // This exact name maps straight to the bundled drawable, with no decoding.
        if ("valravia_photo_main.png".equals(photoName)) {
            viewHolder.ivIcon.setBackgroundResource(R.drawable.valravia_photo_main);
        } else {
            getIcon(photoName, viewHolder.ivIcon);
        }

        return convertview;
    }

    /**
     * Names starting "valravia_photo" come from assets and others from the SD image folder; a null
     * bitmap falls back to the default drawable. On IOException nothing is set, so a recycled row
     * keeps its old icon. A null photoName throws here.
     */
    private void getIcon(String photoName, ImageView ivIcon) {
        Bitmap bm = null;
        if (photoName.startsWith("valravia_photo")) {
            //去assets目录取出来

            try {
                // The stream is closed only after decoding. An IOException skips the rest, so the
                // row keeps its previous background.
                InputStream is = mContext.getAssets().open(photoName);
                bm = BitmapFactory.decodeStream(is);
                is.close();
                if (bm != null) {
                    ivIcon.setBackground(ImageTools.bitmapToDrawable(bm));
                } else {
                    ivIcon.setBackgroundResource(R.drawable.valravia_photo_main);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            //去 SDcard中去取出来
            bm = getBitmap(photoName);
            if (bm != null) {
                ivIcon.setBackground(ImageTools.bitmapToDrawable(bm));
            } else {
                ivIcon.setBackgroundResource(R.drawable.valravia_photo_main);
            }
        }
    }

    /**
     * Returns null when the storage check fails (a toast is shown each time this runs) or when
     * decodeFile cannot read the file. getIcon then uses the default drawable.
     */
    private Bitmap getBitmap(String photoName) {
        Bitmap bm = null;
        if (ImageTools.checkSDCardAvailable()) {
            bm = BitmapFactory.decodeFile(LocalTag.SD_CARD_IMAGE_PATH + File.separator + photoName);
        } else {
            ToastUtil.showShort(mContext, "SD卡未装载");
        }
        return bm;
    }

}
