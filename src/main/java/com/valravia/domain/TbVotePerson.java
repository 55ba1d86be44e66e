/*
 * Records one person's vote as a BmobObject subclass: the voter's ids and names, the vote, and the
 * candidate chosen through iCandidateId. Accessors are plain field reads and writes, and toString
 * prints all five fields.
 */
package com.valravia.domain;

import cn.bmob.v3.BmobObject;

/**
 * @description 投票人，来自云端
 * 
 */
public class TbVotePerson extends BmobObject{
	private String personId;				// 投票人id
	private String iVoteId;					// 投票表id
	private String realName;				// 真实姓名
	private String username;				// 昵称
	private String iCandidateId;		// 候选人的关联候选人表id
	
	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public String getiVoteId() {
		return iVoteId;
	}
	
	public void setiVoteId(String iVoteId) {
		this.iVoteId = iVoteId;
	}
	
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}
	
	/**
	 * Second accessor pair for username: getUserName and setUserName act on the same field as
	 * getUsername and setUsername, so both spellings see one value.
	 */
	public String getUserName() {
		return username;
	}
	
	public void setUserName(String userName) {
		this.username = userName;
	}

	public String getiCandidateId() {
		return iCandidateId;
	}
	
	public void setiCandidateId(String iCandidateId) {
		this.iCandidateId = iCandidateId;
	}

	@Override
	public String toString() {
		return "TbVotePerson{personId='" + personId + "', iVoteId='" + iVoteId
				+ "', realName='" + realName + "', username='" + username
				+ "', iCandidateId='" + iCandidateId + "'}";
	}
}
