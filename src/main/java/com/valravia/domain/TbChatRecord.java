/*
 * Holds one chat message as a BmobObject subclass: who sent it, the sender's icon, the class it
 * belongs to and the text. It is a plain bean whose accessors read and write the fields directly,
 * and toString prints all six fields for logging.
 */
package com.valravia.domain;

import cn.bmob.v3.BmobObject;

/**
 * @description 聊天记录
 * 
 */
public class TbChatRecord extends BmobObject{
	private String recordId;
	private String senderId;
	private String senderRName;
	private String icon;
	private String iClassId;
	private String msg;
	
	@Override
	public String toString() {
		return "TbChatRecord{recordId='" + recordId + "', senderId='" + senderId
				+ "', senderRName='" + senderRName + "', icon='" + icon
				+ "', iClassId='" + iClassId + "', msg='" + msg + "'}";
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getSenderRName() {
		return senderRName;
	}

	public void setSenderRName(String senderRName) {
		this.senderRName = senderRName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * Named from the field with its lower-case i kept, giving getiClassId rather than getIClassId.
	 */
	public String getiClassId() {
		return iClassId;
	}

	public void setiClassId(String iClassId) {
		this.iClassId = iClassId;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
