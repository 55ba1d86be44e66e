/*
 * Serializable bean for a college under a university, using boxed Integer ids so an unset id stays
 * null instead of 0.
 */
package com.valravia.domain;

import java.io.Serializable;

/**
 * @description 学校信息，隶属大学
 * 
 */
public class TbCollege implements Serializable{
	/**
	 * Fixed so the serialized form keeps this id across recompiles.
	 */
	private static final long serialVersionUID = 1L;
	
	private Integer collegeId;
	private Integer iuniversityId;
	private String collegeName;

	public TbCollege() {}

	/**
	 * Leaves collegeId null; it has to be set separately through setCollegeId.
	 */
	public TbCollege(Integer iuniversityId, String collegeName) {
		this.iuniversityId = iuniversityId;
		this.collegeName = collegeName;
	}
	
	public Integer getCollegeId() {
		return collegeId;
	}

	public void setCollegeId(Integer collegeId) {
		this.collegeId = collegeId;
	}

	public Integer getIuniversityId() {
		return iuniversityId;
	}
	
	public void setIuniversityId(Integer iuniversityId) {
		this.iuniversityId = iuniversityId;
	}
	
	public String getCollegeName() {
		return collegeName;
	}

	public void setCollegeName(String collegeName) {
		this.collegeName = collegeName;
	}
}
