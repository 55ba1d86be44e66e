package com.valravia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valravia.utils.WriteSDCardUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description SQliteDb数据库操作类
 * 
 */
public class BaseDAO {
	private static final String TAG = "BaseDAO";
	private DBHelper helper;
	/**
	 * One shared handle. Every method reopens the database into this field, so calls on one
	 * instance overwrite each other's handle.
	 */
	private SQLiteDatabase db;
	
	protected Context mContext; 
	
	/**
	 * The database file path comes from WriteSDCardUtil (folder "database", file "valravia.db"), so
	 * every DAO built with any context opens that same file.
	 */
	public BaseDAO(Context context){
		WriteSDCardUtil util = new WriteSDCardUtil(context, 
				"database", "valravia.db");
		
		helper = new DBHelper(context, util.getPath());
		mContext = context;
	}
	
	/**
	 * @return void
	 * @description 关闭数据库 
	 */
	private void dbClose(){
		if(db != null){
			db.close();
		}
	}
	
	/**
	 * @param table
	 * @param relationship   key为字段名，value为字段值
	 * @return List<Map<String,Object>>
	 * @description 条件查询，参数relationship决定查询条件 
	 * 	eg:table = tb_users and relationship = {u_id : 1}
	 */
	public List<Map<String, Object>> queryMulti(String table, Map<String, String> relationship){
		// The table name and map keys are pasted into the SQL text as they are; only the values
		// are bound. Example: table tb_users and {u_id: "1"} give "SELECT * FROM tb_users WHERE
		// u_id = ? " with args ["1"].
		String sql = "SELECT * FROM " + table;
		String[] whereArgs = null;
		
		if(relationship != null && relationship.size() != 0){
			StringBuilder sb = new StringBuilder(" WHERE ");
			List<String> args = new ArrayList<String>();
			for(Map.Entry<?, ?> entry : relationship.entrySet()){
				// Entries with a null or "" value add no condition, so they do not filter the
				// result.
				if(entry.getValue() == null || entry.getValue().equals("")){
					continue;
				}
				// 字段值以参数绑定，避免拼接进SQL语句
				sb.append(entry.getKey()).append(" = ? AND ");
				args.add(entry.getValue().toString());
			}
			// Cuts the trailing "AND " (4 chars) and leaves " = ? ", which SQLite accepts.
			sb = sb.delete(sb.length() - 4, sb.length());	// 删除多余的 "AND"
			sql += sb;
			whereArgs = args.toArray(new String[args.size()]);
		}
		
		return query(sql, whereArgs);
	}
	
	/**
	 * @param table
	 * @param relationship key为字段名，value为字段值
	 * @return Map<String,Object>
	 * @description 查询单条数据
	 */
	public Map<String, Object> querySingle(String table, Map<String, String> relationship){
		// Without ORDER BY, which matching row comes first is up to SQLite.
		List<Map<String, Object>> list = queryMulti(table, relationship);
		// 若查询为空，返回null
		return list == null || list.isEmpty() ? null : list.get(0);      
	}
	
	/**
	 * @param sql
	 * @param whereArgs
	 * @return List<Map<String,Object>>
	 * @description 查询
	 */
	public List<Map<String, Object>> query(String sql, String[] whereArgs){
		// Never returns an empty list: no rows gives null. Every value is read as a String, and
		// SQL NULL becomes "".
		db = helper.getReadableDatabase();
		
		Cursor cursor = db.rawQuery(sql, whereArgs);
		
		if(cursor == null){
			Log.e(TAG, "-----query-->>cursor为空");
			return null;
		}
		
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String[] columns = cursor.getColumnNames();			// 获取各字段名称
		
		while(cursor.moveToNext()){									// 按指定SQL语句
			Map<String, Object> map = new HashMap<String, Object>();
			
			for(String column : columns){		
				// If two result columns share a name, both map to one entry and only one value is
				// kept.
				String value = cursor.getString(cursor.getColumnIndex(column));	// 获取指定字段值
				value = value == null ? "" : value;
				map.put(column, value);
			}
			
			list.add(map);
		}
		
		cursor.close();
		
		dbClose();
		
		Log.i(TAG, "----query-->>>获取数据成功：" + list);
		// Callers must test for null, not isEmpty().
		return list.isEmpty() ? null : list;		// 查询为空，返回null
	}
	
	/**
	 * @param sql
	 * @param whereArgs
	 * @param clazz
	 * @return List<T>
	 * @description 查询，生成指定类型的对象集合
	 */
	public <T> List<T> queryMultiRef(String sql, String[] whereArgs, Class<T> clazz){
		// clazz needs a no-arg constructor. Every result column must match a String field declared
		// on clazz itself, not inherited.
		List<T> list = new ArrayList<T>();
		db = helper.getReadableDatabase();
		// 定义游标，以便关闭
		Cursor cursor = null;
		
		try {
			cursor = db.rawQuery(sql, whereArgs);
			
			if(cursor == null){
				return null;
			}
			
			String[] columns = cursor.getColumnNames();			// 获取各字段名称
			
			while(cursor.moveToNext()){									// 按指定SQL语句
				T t = clazz.newInstance();
				
				for(String column : columns){		
					String value = cursor.getString(cursor.getColumnIndex(column));	// 获取指定字段值
					value = value == null ? "" : value;
					
					Field field = clazz.getDeclaredField(column);
					field.setAccessible(true);
					field.set(t, value);
				}
				
				list.add(t);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null){
				cursor.close();
			}
			
			dbClose();
		}
		Log.i(TAG, "--queryMultiRef->>" + list);
		return list.isEmpty() ? null : list;		// 查询为空，返回null
	}
	
	/**
	 * @param table
	 * @param values
	 * @return boolean
	 * @description 插入 
	 */
	public boolean insert(String table, Map<String, Object> values){
		boolean result = false;
		
		if(values != null && values.size() != 0){
			ContentValues value = new ContentValues();
			
			for (Map.Entry<String, Object> entry : values.entrySet()) {
				// Entries with a null key or value are skipped. Every value is stored as its
				// toString() text.
				if(entry == null || entry.getKey() == null
						|| entry.getValue() == null){
					continue;
				}
				
				value.put(entry.getKey().toString(), entry.getValue().toString());
			}
			
			result = this.insert(table, value);
		}
		
		return result;
	}
	
	/**
	 * @param table
	 * @param values
	 * @return boolean
	 * @description 插入 
	 */
	public boolean insert(String table, ContentValues values){
		boolean result = false;
		
		if(values != null && values.size() != 0){
			db = helper.getWritableDatabase();
			
			// insert returns the new row id, or -1 on failure, so only a positive id counts as
			// success.
			if(db.insert(table, null, values) > 0){
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * @param table
	 * @param params
	 * @return boolean
	 * @description 批量插入  
	 */
	public boolean insertList(String table, List<Map<String, Object>> params){
		// There is no transaction, so rows inserted before a failed one stay. The result is false
		// if any row failed or the list is empty.
		boolean result = true;
		
		if(params != null && !params.isEmpty()){
			for(Map<String, Object> param : params){
				if(!this.insert(table, param)){
					result = false;
				}
			}
		}else{
			Log.i(TAG, "----------insertList-->>>params == null || params.isEmpty()");
			result = false;
		}
		
		return result;
	}
	
	/**
	 * @param table
	 * @param where
	 * @param whereArgs
	 * @return boolean
	 * @description 删除 
	 */
	public boolean delete(String table, String where, String[] whereArgs){
		db = helper.getWritableDatabase();
		
		// A null where removes every row in the table. The method returns true only if at least
		// one row was removed.
		int res = db.delete(table, where, whereArgs);
		
		dbClose();
		
		Log.i(TAG, "----delete-->>>删除数据成功：" + (res > 0));
		return res > 0;
	}
	
	/**
	 * @param table
	 * @param values
	 * @param whereClause
	 * @param whereArgs
	 * @return boolean
	 * @description 更新数据
	 */
	public boolean update(String table, ContentValues values, String whereClause, String[] whereArgs){
		db = helper.getWritableDatabase();
		
		// Returns true only if at least one row changed.
		int res = db.update(table, values, whereClause, whereArgs);
		
		dbClose();
		
		Log.i(TAG, "----update-->>>更新数据成功：" + (res > 0));
		return res > 0;
	}
	
	/**
	 * @param sqls
	 * @return boolean
	 * @description 批量处理 
	 */
	public boolean execSQLByBatch(List<String> sqls) {
		if(sqls == null || sqls.isEmpty()){
			return false;
		}
		
		boolean result = false;
		db = helper.getWritableDatabase();
		
		// All statements run in one transaction. If any one throws, the commit mark is never
		// set, so endTransaction rolls back all of them and false is returned.
		db.beginTransaction();
		try {
			for (String sql: sqls) {
				db.execSQL(sql);
			}
			
			db.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			db.endTransaction();
		}
		return result;
	}
	
	/**
	 * @param table
	 * @param relationship   key为字段名，value为字段值
	 * @return boolean
	 * @description 判断数据是否存在  
	 */
	public boolean isExist(String table, Map<String, String> relationship){
		boolean result = false;
		
		// A null or empty relationship returns false without querying.
		if(relationship != null && relationship.size() != 0){
			StringBuilder sb = new StringBuilder(" WHERE ");
			List<String> args = new ArrayList<String>();
			for(Map.Entry<?, ?> entry : relationship.entrySet()) {
				if(entry.getValue() == null || entry.getValue().equals("")){
					continue;
				}
				// 字段值以参数绑定，避免拼接进SQL语句
				sb.append(entry.getKey()).append(" = ? AND ");
				args.add(entry.getValue().toString());
			}
			sb = sb.delete(sb.length() - 4, sb.length());	// 删除多余的 "AND"
			
			String sql = "SELECT * FROM " + table + sb;
			
			// query returns null for no rows, so any non-null result means a match exists.
			if(this.query(sql, args.toArray(new String[args.size()])) != null){
				result = true;
			}
			
			Log.i(TAG, "----isExist-->>>存在此数据：" + result);
		}
		
		return result;
	}
}
