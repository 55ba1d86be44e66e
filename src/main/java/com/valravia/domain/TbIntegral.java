/*
 * Records one points application as a BmobObject subclass: the applicant and their class, what
 * they did and when, and the rule applied. It also records who handled the application, plus the
 * totals sumPoint and rank. The getters and setters read and write fields directly with no checks
 * or conversions, so a caller can leave any String null. toString prints every field of this
 * class, with rule moved from its declared place to the end.
 */
package com.valravia.domain;

import cn.bmob.v3.BmobObject;

/**
 * @description 积分获得
 * 
 */
public class TbIntegral extends BmobObject {
	private String integralId;					// 积分id
	private String applicant;						// 提交者昵称
	private String applicantId;					// 申请者id
	private String iClassId;						// 申请者所属班级id
	private String eventContent;				// 申请内容
	private String eventTime;					// 申请时间
	private String iRuleId;						// 规则表id
	private String rule;								// 最终所用规则
	private String certifier;
	private String handler;						// 处理者昵称
	private String handlerId;						// 处理者id
	private boolean showApply;					// 显示申请
	private String type;								// 申请类别
	/**
	 * The field keeps the is prefix, but its accessors are isManagerApply and setManagerApply, so
	 * bean-style tools see a property called managerApply.
	 */
	private boolean isManagerApply;		// 是否为管理员申请
	/**
	 * sumPoint and rank are primitives, so an object never given them reports 0, not null.
	 */
	private int sumPoint;							// 积分总数
	private int rank;									// 积分排名

	@Override
	public String toString() {
		// Lists all sixteen fields declared here; BmobObject's own fields are not included.
		return "TbIntegral{integralId='" + integralId + "', applicant='"
				+ applicant + "', applicantId='" + applicantId + "', iClassId='"
				+ iClassId + "', eventContent='" + eventContent + "', eventTime='"
				+ eventTime + "', iRuleId='" + iRuleId + "', certifier='"
				+ certifier + "', handler='" + handler + "', handlerId='"
				+ handlerId + "', showApply=" + showApply + ", type='" + type
				+ "', isManagerApply=" + isManagerApply + ", sumPoint="
				+ sumPoint + ", rank=" + rank + ", rule='" + rule + "'}";
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getSumPoint() {
		return sumPoint;
	}
	
	public void setSumPoint(int sumPoint) {
		this.sumPoint = sumPoint;
	}
	
	public String getiClassId() {
		return iClassId;
	}

	public void setiClassId(String iClassId) {
		this.iClassId = iClassId;
	}

	public boolean isManagerApply() {
		return isManagerApply;
	}

	public void setManagerApply(boolean isManagerApply) {
		this.isManagerApply = isManagerApply;
	}

	public String getHandlerId() {
		return handlerId;
	}

	public void setHandlerId(String handlerId) {
		this.handlerId = handlerId;
	}

	public String getIntegralId() {
		return integralId;
	}

	public void setIntegralId(String integralId) {
		this.integralId = integralId;
	}

	public String getApplicant() {
		return applicant;
	}

	public void setApplicant(String applicant) {
		this.applicant = applicant;
	}

	public String getApplicantId() {
		return applicantId;
	}

	public void setApplicantId(String applicantId) {
		this.applicantId = applicantId;
	}

	public String getEventContent() {
		return eventContent;
	}

	public void setEventContent(String eventContent) {
		this.eventContent = eventContent;
	}

	public String getEventTime() {
		return eventTime;
	}

	public void setEventTime(String eventTime) {
		this.eventTime = eventTime;
	}

	public String getiRuleId() {
		return iRuleId;
	}

	public void setiRuleId(String iRuleId) {
		this.iRuleId = iRuleId;
	}

	public String getCertifier() {
		return certifier;
	}

	public void setCertifier(String certifier) {
		this.certifier = certifier;
	}

	public String getHandler() {
		return handler;
	}

	public void setHandler(String handler) {
		this.handler = handler;
	}

	/**
	 * showApply is primitive too, so it reads false until setShowApply(true) is called.
	 */
	public boolean isShowApply() {
		return showApply;
	}

	public void setShowApply(boolean showApply) {
		this.showApply = showApply;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
