package com.valravia.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.valravia.utils.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @description 加载对话框
 * 
 */
public class LoadDialog {
	private ProgressDialog dialog;
	private Context mContext;
	/**
	 * loadOk is set by dismiss(). isSetDuration stops show() from scheduling the default timeout
	 * when setDuration already ran.
	 */
	private boolean loadOk = false, isSetDuration = false;
	/** The running timeout; dismiss cancels it, so it cannot close a later show. */
	private Timer timer;
	
	public LoadDialog(Context context) {
		this.mContext = context;
		
		dialog = new ProgressDialog(mContext);
	}
	
	public void show(){
		this.show("正在处理数据，请稍后...");
	}
	
	public void show(String msg) {
		if (!dialog.isShowing()) {
			dialog.setMessage(msg);
			dialog.setCancelable(false);
			dialog.show();
			
			loadOk = false;
			// 默认，若隔10s后加载失败，则控制dialog自动消失
			if(!isSetDuration){
				// 10000 ms is 10 s.
				this.setDuration(10000);
			}
		}
	}
	
	/**
	 * @param duration
	 * @return void
	 * @description 控制加载dialog的显示时间
	 */
	public void setDuration(int duration){
		isSetDuration = true;
		
		// Each call replaces the running Timer. Its thread only posts a message, so the dialog work
		// runs on the handler's thread.
		if (timer != null) timer.cancel();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(1);
			}
		}, duration);
	}
	
	public void setCancelable(boolean flag) {
		dialog.setCancelable(flag);
	}
	
	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			loadOk = true;
		}
		
		// Stops the timeout of this show and lets the next show() schedule its own again.
		if (timer != null) timer.cancel();
		handler.removeMessages(1);
		isSetDuration = false;
	}
	
	/**
	 * @param msg
	 * @return void
	 * @description 提示用户信息，并消除dialog
	 */
	public void dismiss(String msg){
		ToastUtil.showMiddle(mContext, msg);
		
		this.dismiss();
	}
	
	/**
	 * Tied to the thread that built this LoadDialog, which should be the UI thread, because it
	 * dismisses the dialog and shows a toast.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(msg.what == 1){
				// 超时后依旧未加载成功，则视为失败
				if(!loadOk){
					if(dialog.isShowing()){
						dialog.dismiss();
					}
					
					isSetDuration = false;
					loadOk = false;
					
					ToastUtil.showShort(mContext, "处理数据失败");
				}
			}
			
		};
	};
}
