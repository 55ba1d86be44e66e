/*
 * Describes one points rule as a BmobObject subclass: who uploaded it, the class it applies to,
 * its title, content and type, and how many points it adds. Plain getters and setters give
 * unchecked field access, and toString prints all eight fields.
 */
package com.valravia.domain;

import cn.bmob.v3.BmobObject;

/**
 * @description 积分规则 
 * 
 */
public class TbIntegralRule extends BmobObject {

	private String ruleId;			// 积分规则id
	private String uploader;			// 积分规则提交者
	private String uploaderId;			// 积分规则提交者id
	private String iClassId;			// 班级id
	private String title;					// 规则标题
	private String content;			// 规则内容
	private String ruleType;			// 规则类型

	/**
	 * Primitive int, so a rule whose point was never set reads 0 rather than null.
	 */
	private int point;						// 该规则所增积分数
	
	@Override
	public String toString() {
		// Output follows field declaration order; BmobObject's own fields are left out.
		return "TbIntegralRule{ruleId='" + ruleId + "', uploader='" + uploader
				+ "', uploaderId='" + uploaderId + "', iClassId='" + iClassId
				+ "', title='" + title + "', content='" + content + "', ruleType='"
				+ ruleType + "', point=" + point + "}";
	}

	public String getUploaderId() {
		return uploaderId;
	}

	public void setUploaderId(String uploaderId) {
		this.uploaderId = uploaderId;
	}

	public String getRuleId() {
		return ruleId;
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}

	public String getUploader() {
		return uploader;
	}

	public void setUploader(String uploader) {
		this.uploader = uploader;
	}

	public String getiClassId() {
		return iClassId;
	}

	public void setiClassId(String iClassId) {
		this.iClassId = iClassId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRuleType() {
		return ruleType;
	}

	public void setRuleType(String ruleType) {
		this.ruleType = ruleType;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

}
