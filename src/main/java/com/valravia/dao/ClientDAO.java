/*
 * Reads province and university rows from the shared local SQLite database through the BaseDAO
 * query helpers. Each method builds its filter and lets BaseDAO open the database, map each row to
 * column-name keys with string values (null columns become empty strings), then close it. When
 * nothing matches, the methods return null rather than an empty list, so callers must test for
 * null.
 */
package com.valravia.dao;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description 省份以及大学
 * 
 */
public class ClientDAO extends BaseDAO {
	private static final String TAG = "ClientDAO";
	
	public ClientDAO(Context context) {
		super(context);
	}

	/**
	 * @return List<Map<String,Object>>
	 * @description 获取省份信息
	 */
	public List<Map<String, Object>> getProvinces(){
		// A null relationship adds no WHERE clause, so every province row is returned.
		return super.queryMulti("tb_province", null);
	}
	
	/**
	 * @param pName
	 * @return Map<String,Object>
	 * @description 获取省份信息
	 */
	public Map<String, Object> getProvince(String pName){
		Map<String, String> relationship = new HashMap<String, String>();
		relationship.put("pName", pName);
		
		return super.querySingle("tb_province", relationship);
	}
	
	/**
	 * @description 依据pCode获取大学
	 */
	public List<Map<String,Object>> getUniversities(String pCode){
		// The province code is bound as a parameter, and rows come back in ascending universityId
		// order.
		String sql = "SELECT * FROM tb_university WHERE pCode = ? ORDER BY universityId";	// 升序排列
		return super.query(sql, new String[]{pCode});
	}
	
	/**
	 * @param university
	 * @return Map<String,Object>
	 * @description 获取大学
	 */
	public Map<String, Object> getUniversity(String university){
		Map<String, String> relationship = new HashMap<String, String>();
		relationship.put("university", university);
		
		return super.querySingle("tb_university", relationship);
	}
}
