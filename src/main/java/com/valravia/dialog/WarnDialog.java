/*
 * Builds a yes/no confirmation dialog around one AlertDialog.Builder that holds a fixed title, a
 * default prompt and two buttons. Confirming calls the OnOKClickListener given to the constructor.
 * Cancelling only closes the dialog until setCancelListener swaps in a button that calls
 * OnCancelClickListener. The setters return this for chaining and must run before show(), which
 * builds a new dialog from the builder's state at that moment.
 */
package com.valravia.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * @description 警告对话框
 * 
 */
public class WarnDialog {
	private AlertDialog.Builder builder;
	private OnOKClickListener mListener;
	private OnCancelClickListener mCancelListener;
	
	public WarnDialog(Context context, OnOKClickListener listener) {
		this.mListener = listener;
		
		this.builder = new AlertDialog.Builder(context);
		builder.setTitle("系统通知");
		builder.setMessage("是否确定执行此操作");
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mListener.onClick();
			}
		});
	}
	
	/**
	 * @param listener
	 * @return WarnDialog
	 * @description 设置取消监听器
	 */
	public WarnDialog setCancelListener(OnCancelClickListener listener){
		this.mCancelListener = listener;
		// Replaces the constructor's negative button, whose null listener only closed the dialog.
		this.builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mCancelListener.cancelClick();
			}
		});
		
		return this;
	}
	
	public WarnDialog setMsg(String msg){
		builder.setMessage(msg);
		
		return this;
 	}
	
	public void show(){
		this.builder.show();
	}
	
	public interface OnOKClickListener{
		void onClick();
	}
	
	public interface OnCancelClickListener{
		void cancelClick();
	}
}
