/*
 * Holds one candidate in a vote as a BmobObject subclass, linked to its vote by iVoteId. Besides
 * the stored name and ids, it carries tempCount and tempVoted, which the field comments mark as
 * working values for the vote count and the current user's vote.
 */
package com.valravia.domain;

import cn.bmob.v3.BmobObject;

/**
 * @description 投票候选人
 * 
 */
public class TbVoteCandidate extends BmobObject {
	private String candidateId;				// 候选人id
	private String iVoteId;						// 投票表id
	private String candidate;					// 候选人
	/**
	 * These primitives default to 0 and false until set.
	 */
	private int tempCount;						// 设定临时变量count作为该候选人的票数
	private boolean tempVoted;				// 设定临时变量作为当前访问用户是否已为该候选人投票，初始为false

	public String getCandidateId() {
		return candidateId;
	}
	
	public void setCandidateId(String candidateId) {
		this.candidateId = candidateId;
	}

	public String getiVoteId() {
		return iVoteId;
	}
	
	public void setiVoteId(String iVoteId) {
		this.iVoteId = iVoteId;
	}
	
	public String getCandidate() {
		return candidate;
	}
	
	public void setCandidate(String candidate) {
		this.candidate = candidate;
	}
	
	public int getTempCount() {
		return tempCount;
	}
	
	public void setTempCount(int tempCount) {
		this.tempCount = tempCount;
	}
	
	public boolean isTempVoted() {
		return tempVoted;
	}
	
	public void setTempVoted(boolean tempVoted) {
		this.tempVoted = tempVoted;
	}
}
