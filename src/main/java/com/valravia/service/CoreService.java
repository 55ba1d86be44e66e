/*
 * Keeps one real-time connection to the Bmob backend open while the service runs and reacts to row
 * updates on five tables. onStartCommand calls receiveTableChange, which starts the connection and
 * subscribes to the tables once it is connected. Each update event is parsed by table name into a
 * domain object and checked against the currently logged-in TbUser. Matching chat records and
 * notices are rebroadcast as Intents whose action equals their extra key, and permission and
 * user-type changes are written to shared preferences. Notices also become system notifications
 * through sendNotify, which uses tmpNotifyId to skip a notice identical to the one handled just
 * before it.
 */
package com.valravia.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobRealTimeData;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.ValueEventListener;

import com.valravia.R;
import com.valravia.domain.TbAccount;
import com.valravia.domain.TbChatRecord;
import com.valravia.domain.TbClass;
import com.valravia.domain.TbNotify;
import com.valravia.domain.TbOrder;
import com.valravia.domain.TbPost;
import com.valravia.domain.TbSeatwork;
import com.valravia.domain.TbUser;
import com.valravia.domain.TbVote;
import com.valravia.utils.JSONUtil;
import com.valravia.utils.NotifyUtil;
import com.valravia.utils.SPUtil;
import com.valravia.utils.ToastUtil;
import com.valravia.view.account.AccountDetailActivity;
import com.valravia.view.integral.IntegralApplyListActivity;
import com.valravia.view.manage.ManageHomeActivity;
import com.valravia.view.notify.NotifyActivity;
import com.valravia.view.notify.NotifyDetailActivity;
import com.valravia.view.seatwork.SeatworkDetailActivity;
import com.valravia.view.vote.VoteDetailActivity;

import java.util.List;

import org.json.JSONObject;

/**
 * 核心服务
 * 监听通知、聊天记录、职位、指令和班级表的数据变化
 */
public class CoreService extends Service {

    private static final String TAG = "CoreService";
    /**
     * The field initializer runs once the Service object exists, so this refers to the service
     * itself; it is the Context for every Bmob call, preference write and Intent in the class.
     */
    private Context mContext = this;
    /**
     * One connection object is shared by the subscriptions in receiveTableChange, the
     * re-subscription in onStart and the unsubscriptions in onDestroy.
     */
    private BmobRealTimeData chatMsgBRTD = new BmobRealTimeData();
    /**
     * Holds the notifyId of the last notice sendNotify acted on, so only a consecutive repeat is
     * filtered; an earlier id is forgotten as soon as a different one arrives.
     */
    private String tmpNotifyId;//用来解决重复生成通知消息的问题

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so any bind request gets this exception.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The superclass result decides how the system restarts the service if it is killed, and
        // the default onStartCommand also calls onStart below.
        receiveTableChange();//监听数据表的变化
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 监听数据表的变化
     */
    private void receiveTableChange(){
        // start opens the connection asynchronously, so the subscriptions are made in
        // onConnectCompleted rather than right after this call.
        chatMsgBRTD.start(mContext, new ValueEventListener() {
            @Override
            public void onConnectCompleted() {
                // If the completed attempt did not leave a live connection, no table is subscribed
                // and no data events arrive.
                if(chatMsgBRTD.isConnected()){
                    Log.i(TAG,"-------->>>连接成功");
                    //启动服务的时候开始监听各个表
                    chatMsgBRTD.subTableUpdate("TbNotify");//通知表(重点监听)
                    chatMsgBRTD.subTableUpdate("TbChatRecord");//聊天记录表
                    chatMsgBRTD.subTableUpdate("TbPost");//职位表(重点关注)
                    chatMsgBRTD.subTableUpdate("TbOrder");//指令表(重点关注)
                    chatMsgBRTD.subTableUpdate("TbClass");//班级表
                }
            }


            // Each event is a JSON envelope with action, tableName and data. Only updateTable
            // events that have both a data object and a non-empty table name reach the switch, and
            // each branch turns data back into its domain type with JSONUtil. The current user is
            // read once per event and compared with fields of that object to decide whether the
            // change concerns this device.
            @Override
            public void onDataChange(JSONObject jsonObject) {
                //这里判断表名，然后分别进行其它不同的操作
                TbUser user = TbUser.getCurrentUser(mContext,TbUser.class);
                Log.i(TAG,"------->>>>onDataChange:--"+jsonObject);
                if(jsonObject!=null && "updateTable".equals(jsonObject.optString("action"))){
                    //只监听表更新(数据更新)
                    String tableName = jsonObject.optString("tableName");
                    JSONObject data = jsonObject.optJSONObject("data");
                    Log.i(TAG,"------>>>>监听到了一个数据变化:"+tableName);
                    if(null!=data && !TextUtils.isEmpty(tableName)){
                        switch (tableName){
                            case "TbChatRecord":
                                //聊天记录表
                                TbChatRecord tbChatRecord = JSONUtil.getObject(data.toString(),TbChatRecord.class);
                                // Chat records are forwarded only when the user has a class id and
                                // the record carries the same one; a null class id receives
                                // nothing. The broadcast action and the extra key are both
                                // "ChatFragment".
                                if(user.getiClassId() != null && user.getiClassId().equals(tbChatRecord.getiClassId())){
                                    //如果是属于同一班级聊天
                                    Intent intent = new Intent("ChatFragment");
                                    intent.putExtra("ChatFragment",tbChatRecord);
                                    sendBroadcast(intent);
                                }
                                break;
                            case "TbNotify":
                                Log.i(TAG,"------->>>进入到case了：TbNotify");
                                //通知表
                                TbNotify tbNotify = JSONUtil.getObject(data.toString(),TbNotify.class);
                                // A notice is for this user when its receiverId equals either the
                                // user's class id (a class-wide notice) or the username (a
                                // personal one); an empty receiverId skips the notice.
                                if(!TextUtils.isEmpty(tbNotify.getReceiverId())){
                                    Log.i(TAG,"------->>>notify.getReceiverId()："+tbNotify.getReceiverId());
                                    if(tbNotify.getReceiverId().equals(user.getiClassId()) || tbNotify.getReceiverId().equals(user.getUsername())){
                                        Log.i(TAG,"------->>>准备发送广播");
                                        Intent intent = new Intent("MainFragment");
                                        intent.putExtra("MainFragment",tbNotify);
                                        Log.i(TAG,"------>>>>发送广播了");
                                        sendBroadcast(intent);
                                        // Every matching notice is broadcast, but the system
                                        // notification is suppressed when the sender is the
                                        // current user, so a sender's own notice still reaches the
                                        // MainFragment receiver without raising an alert.
                                        if(!user.getUsername().equals(tbNotify.getSenderId())){
                                            //不给自己发送通知
                                            Log.i(TAG,"------>>>>发送通知了");
                                            sendNotify(tbNotify);
                                        }
                                    }
                                }
                                break;
                            case "TbPost":
                                //职位表
                                TbPost tbPost = JSONUtil.getObject(data.toString(), TbPost.class);
                                // Only the row for this username matters, and its permission
                                // string replaces the cached value under sp_srt_key_permission.
                                if(user.getUsername().equals(tbPost.getUserName())){
                                    //权限发生了变化
                                    SPUtil.setString(mContext,"sp_srt_key_permission",tbPost.getPermission());
                                    ToastUtil.showMiddle(mContext,"职位权限已被修改");
                                }
                                break;
                            case "TbOrder":
                                //指令表
                                TbOrder tbOrder = JSONUtil.getObject(data.toString(),TbOrder.class);
                                // Only the order_expel_class command is handled, and only when its
                                // receiver is this user; other commands are ignored.
                                if("order_expel_class".equals(tbOrder.getOrder())){
                                    //被强制踢出班级了
                                    if(user.getUsername().equals(tbOrder.getReceiver())){
                                        // The class id is cleared and then saved. The preference
                                        // reset and the deletion of the order happen only inside
                                        // onSuccess, so if the update fails the preferences keep
                                        // their class values and the order row stays.
                                        user.setiClassId("");//将iClassId置空
                                        user.update(mContext, user.getObjectId(), new UpdateListener() {
                                            @Override
                                            public void onSuccess() {
                                                // Resets the cached state to the no-class user type,
                                                // permission "0" and no class name.
                                                SPUtil.setInt(mContext,"sp_int_key_user_type",SPUtil.SP_VALUE_TYPE_NO_CLASS);
                                                SPUtil.setString(mContext,"sp_srt_key_permission","0");
                                                SPUtil.setString(mContext,"sp_str_class_name",null);
                                                ToastUtil.showMiddle(mContext,"你已被强制移出班级");
                                                // The consumed order is removed once the expulsion
                                                // has been saved; a deletion failure is only logged.
                                                tbOrder.delete(mContext, tbOrder.getObjectId(), new DeleteListener() {
                                                    @Override
                                                    public void onSuccess() {
                                                    }

                                                    @Override
                                                    public void onFailure(int i, String s) {
                                                        showErrorLog(TAG,i,s);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFailure(int i, String s) {
                                                showErrorLog(TAG,i,s);
                                            }
                                        });
                                    }
                                }
                                break;
                            case "TbClass":
                                //班级表
                                TbClass tbClass = JSONUtil.getObject(data.toString(),TbClass.class);
                                // This branch only promotes: it sets the cached type to
                                // SP_VALUE_TYPE_CREATER for the creator, and nothing is reset when
                                // the creator is someone else.
                                if(user.getUsername().equals(tbClass.getCreaterId())){
                                    //当前用户是班级创建者
                                    SPUtil.setInt(mContext,"sp_int_key_user_type",SPUtil.SP_VALUE_TYPE_CREATER);
                                }
                                break;
                        }
                    }
                }
            }
        });
    }

    /**
     * 根据传过来的消息来生成不同的通知消息
     */
    public void sendNotify(TbNotify tbNotify) {
        // The local id comes from the notify id rather than a random draw, so one notice does not
        // replace another in the tray.
        int notifyId = tbNotify.getNotifyId().hashCode();
        // The shared bean fields are filled before the type switch, and each branch then only sets
        // intent. The three branches that query the backend send the notification from inside
        // their callback, after the lookup returns.
        NotifyBean notifyBean = new NotifyBean();//设置推送消息的基本样式
        notifyBean.iconResId = R.drawable.ic_launcher;
        notifyBean.title = tbNotify.getType();
        notifyBean.ticker = tbNotify.getContent();
        notifyBean.content = tbNotify.getContent();
        // Example: ids A, A, B, A produce notifications for the first A, for B and for the last A;
        // only the second A is dropped, because it equals the id stored just before it.
        if(!tbNotify.getNotifyId().equals(tmpNotifyId)){
            tmpNotifyId = tbNotify.getNotifyId();
            //获取通知信息的消息类型
            switch (tbNotify.getType()){
                case "申请积分":
                    //申请积分通知
                    notifyBean.intent = new Intent(mContext, IntegralApplyListActivity.class);
                    new NotifyUtil(mContext,notifyId).send(notifyBean);
                    break;
                case "积分申请":
                    //积分申请结果
                    notifyBean.intent = new Intent(mContext, IntegralApplyListActivity.class);
                    // This boolean extra sets the result notice apart from the "申请积分" request
                    // notice, which opens the same activity without it.
                    notifyBean.intent.putExtra("IntegralHomeActivity",true);
                    new NotifyUtil(mContext,notifyId).send(notifyBean);
                    break;
                case "职位改变":
                    //赋予职位通知
                    notifyBean.intent = new Intent(mContext, ManageHomeActivity.class);
                    new NotifyUtil(mContext,notifyId).send(notifyBean);
                    break;
                case "投票":
                    //投票通知
                    String voteId = tbNotify.getEventId();
                    BmobQuery<TbVote> voteQuery = new BmobQuery<TbVote>();
                    voteQuery.addWhereEqualTo("voteId",voteId);
                    voteQuery.findObjects(mContext, new FindListener<TbVote>() {
                        @Override
                        public void onSuccess(List<TbVote> list) {
                            if(null!=list && !list.isEmpty()){
                                Intent intent = new Intent(mContext,VoteDetailActivity.class);
                                intent.putExtra("VoteActivity",list.get(0));
                                notifyBean.intent = intent;
                                new NotifyUtil(mContext,notifyId).send(notifyBean);
                            }
                        }

                        @Override
                        public void onError(int i, String s) {
                            showErrorLog(TAG,i,s);
                        }
                    });
                    break;
                case "作业":
                    //作业通知
                    String seatworkId = tbNotify.getEventId();
                    BmobQuery<TbSeatwork> seatworkQuery = new BmobQuery<TbSeatwork>();
                    seatworkQuery.addWhereEqualTo("seatworkId",seatworkId);
                    seatworkQuery.findObjects(mContext, new FindListener<TbSeatwork>() {
                        @Override
                        public void onSuccess(List<TbSeatwork> list) {
                            if(null!=list && !list.isEmpty()){
                                Intent intent = new Intent(mContext, SeatworkDetailActivity.class);
                                intent.putExtra("SeatworkActivity",list.get(0));
                                notifyBean.intent = intent;
                                new NotifyUtil(mContext,notifyId).send(notifyBean);
                            }
                        }

                        @Override
                        public void onError(int i, String s) {
                            showErrorLog(TAG,i,s);
                        }
                    });
                    break;
                case "管理员通知":
                    //管理员通知
                    Intent intent = new Intent(mContext,NotifyDetailActivity.class);
                    intent.putExtra("NotifyDetailActivity",tbNotify);
                    notifyBean.intent = intent;
                    new NotifyUtil(mContext,notifyId).send(notifyBean);
                    break;
                case "班费":
                    //班费通知
                    String accountId = tbNotify.getEventId();
                    BmobQuery<TbAccount> accountQuery = new BmobQuery<TbAccount>();
                    accountQuery.addWhereEqualTo("accountId",accountId);
                    accountQuery.findObjects(mContext, new FindListener<TbAccount>() {
                        @Override
                        public void onSuccess(List<TbAccount> list) {
                            if(null!=list && !list.isEmpty()){
                                Intent detail = new Intent(mContext,AccountDetailActivity.class);
                                detail.putExtra("AccountHomeActivity",list.get(0));
                                notifyBean.intent = detail;
                                new NotifyUtil(mContext,notifyId).send(notifyBean);
                            }
                        }

                        @Override
                        public void onError(int i, String s) {
                            showErrorLog(TAG,i,s);
                        }
                    });
                    break;
                case "系统通知":
                    //系统通知
                    notifyBean.intent = new Intent(mContext, NotifyActivity.class);
                    new NotifyUtil(mContext,notifyId).send(notifyBean);
                    break;

            }
        }
    }

    /**打印错误信息*/
    public void showErrorLog(String tag, int code, String msg){
        // Logs the Bmob error code and message at info level; every failure callback in this class
        // reports through here.
        Log.i(tag,"------>>code:"+code+" -->>msg:"+msg);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Reached through the default onStartCommand, so on each start request after the
        // connection is up the chat table subscription is requested again.
        if (chatMsgBRTD != null && chatMsgBRTD.isConnected()) {
            chatMsgBRTD.subTableUpdate("TbChatRecord");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes the same five tables that receiveTableChange subscribed, and does so only
        // while connected.
        if (chatMsgBRTD != null && chatMsgBRTD.isConnected()) {
            chatMsgBRTD.unsubTableUpdate("TbNotify");
            chatMsgBRTD.unsubTableUpdate("TbChatRecord");
            chatMsgBRTD.unsubTableUpdate("TbPost");
            chatMsgBRTD.unsubTableUpdate("TbOrder");
            chatMsgBRTD.unsubTableUpdate("TbClass");
        }
    }

    /**
     * 推送消息的封装类
     */
    public class NotifyBean{
        /**
         * A plain holder passed to NotifyUtil.send. Its public fields are set directly by
         * sendNotify, and intent is chosen per notice type.
         */
        public int iconResId;
        public String ticker;
        public String title;
        public String content;
        public Intent intent;
    }

}
