/*
 * Posts and clears system notifications through NotificationManager. Each instance holds one
 * NotificationCompat builder and a fixed notification id; send fills the builder from a
 * CoreService.NotifyBean and posts it under that id, so repeated sends on one instance replace a
 * single notification instead of adding new ones. Instances built with different ids show separate
 * notifications.
 */
package com.valravia.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.valravia.service.CoreService;

public class NotifyUtil {
    /**
     * Read from uptime once per instance and used as the PendingIntent request code, so instances
     * created at different moments get different codes; the int cast keeps only the low 32 bits.
     */
    int requestCode = (int) SystemClock.uptimeMillis();
    /**
     * Per instance, so each instance posts under the id it was built with.
     */
    private int notificationId;

    private NotificationManager nm;
    private Context mContext;
    private NotificationCompat.Builder cBuilder;

    public NotifyUtil(Context context,int notificationId) {
    	this.notificationId=notificationId;
        this.mContext = context;
        this.nm = (NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE);
        cBuilder = new NotificationCompat.Builder(mContext);
    }

	/**
	 * 设置NotificationCompat.
	 *  
	  * @param intent
     * @param iconResId
     * @param ticker
     * @param title
     * @param msg
	 */
	private void setCompatBuilder(Intent intent,int iconResId,String ticker,String title,String msg) {
        // setFlags replaces any flags already on the caller's intent with SINGLE_TOP, so an
        // activity already on top receives the intent instead of a new copy starting.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);//要通知到哪个页面 跳启到哪个页面
        PendingIntent pIntent = PendingIntent.getActivity(mContext, requestCode, intent, 1);
		cBuilder.setContentIntent(pIntent);
        cBuilder.setSmallIcon(iconResId);
        cBuilder.setTicker(ticker);
        cBuilder.setContentTitle(title);
        cBuilder.setContentText(msg);
        cBuilder.setWhen(System.currentTimeMillis());
        // Auto-cancel removes the notification when the user taps it.
        cBuilder.setAutoCancel(true);
        cBuilder.setPriority(Notification.PRIORITY_MAX);
        cBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
	}

/**
 * @param notifyBean 发通知
 */
    public void send(CoreService.NotifyBean notifyBean) {
    	// The bean's intent is changed in place, since setCompatBuilder sets its flags.
    	setCompatBuilder(notifyBean.intent,notifyBean.iconResId,notifyBean.ticker,notifyBean.title,notifyBean.content);
        nm.notify(notificationId, cBuilder.build());//不同的id就会出现不同的通知；如果相同的id就不会再出现新的通知，而是更新之前的通知
        Log.i("NotifyUtil", "---------->>已经发送通知了了" );
	}

    public void clear() {
        // Removes every notification this app posted, not only notificationId.
        nm.cancelAll();
    }
}
