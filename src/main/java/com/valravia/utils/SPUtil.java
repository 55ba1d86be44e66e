/*
 * Reads and writes values in one private SharedPreferences file named config: strings, ints,
 * booleans, string lists kept as Gson JSON, and serialized objects kept as Base64 text. Every
 * write goes through apply, so the in-memory value changes at once while the disk write is queued.
 * String lists are written by setList and read back through JSONUtil.getList; storing a null
 * string removes the key, which getString, getList and isNull then report as null or true.
 */
package com.valravia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SPUtil {
	private final static String PREF_NAME = "config";
	public static final String SP_STR_LAST_TIME = "sp_str_last_time";//最近一次打开APP的时间
    public static final String SP_SRT_KEY_PERMISSION = "sp_srt_key_permission";//权限
	public static final String SP_STR_KEY_FEEDBACK = "sp_str_key_feedback";//班级反馈列表
    public static final String SP_STR_KEY_NOTE = "sp_str_key_note";//班级记事列表
    public static final String SP_INT_KEY_USER_TYPE = "sp_int_key_user_type";//用户类型
	public static final String SP_STR_CLASS_NAME = "sp_str_class_name";// 班级名称
    public static final String SP_STR_KEY_PASSWORD = "sp_str_key_password";

    /**
     * Three user-type codes; the one-argument getInt default of -1 differs from all of them, so an
     * unset key matches none of these types.
     */
    public static final int SP_VALUE_TYPE_CREATER = 2;//号码是班级的管理员即创建者
    public static final int SP_VALUE_TYPE_CLASSMATE = 1;//号码是班级的同学
    public static final int SP_VALUE_TYPE_NO_CLASS = 0;//号码所在班级为空
	/**
	 * A missing key reads as false.
	 */
	public static boolean getBoolean(Context context, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(key, false);
	}
	public static boolean getBoolean(Context context, String key,
			boolean defValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(key, defValue);
	}

	/**
	 * A null or empty list is written as a null string, which SharedPreferences treats as removing
	 * the key, so getList later returns null rather than an empty list.
	 */
	public static void setList(Context context, String key, List<String> datas) {
		if (datas == null || datas.isEmpty()) {
			setString(context, key, null);
			return;
		}
		Gson gson=new Gson();
		String json= gson.toJson(datas);
		setString(context, key, json);
	}

    /**
     * 获取字符串类型的集合
     * @param context
     * @param key
     * @return
     */
	public static List<String> getList(Context context, String key) {
		// Null when the key is absent; an empty stored string also gives null through
		// JSONUtil.getList's empty check, and text that is not a JSON array makes parsing throw.
		String json= getString(context, key);
		if(json==null) return null;
		return JSONUtil.getList(json, String.class);
	}

	public static boolean isNull(Context context,String key){
		// True only when no string is stored under the key, for example after setList with an
		// empty list.
		return getString(context, key)==null? true:false;
	}

    /**
     * 把map的集合中的数据提取存储为List<String>类型集合
     * @param context
     * @param key
     * @param datas
     * @param mapKey
     */
	public static void setList(Context context, String key, List<Map<String,Object>> datas,
			String mapKey) {
		// Unlike the other setList, null or empty input returns without writing, so the value
		// already under the key stays.
		if (datas == null || datas.isEmpty())return;
		List<String> strs=new ArrayList<>();
		for (Map<String,Object> map:datas
		) {
			// A map without mapKey contributes the string "null" for its entry.
			strs.add(String.valueOf(map.get(mapKey)));
		}
		setList(context, key, strs);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean(key, value).apply();
	}

	public static String getString(Context context, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		// The null default lets getList and isNull detect a missing key.
		return sharedPreferences.getString(key, null);
	}
	
	public static String getString(Context context, String key, String defValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, defValue);
	}

	public static void setString(Context context, String key, String value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		sharedPreferences.edit().putString(key, value).apply();
	}

	public static int getInt(Context context, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		// A missing key reads as -1.
		return sharedPreferences.getInt(key, -1);
	}
	
	public static int getInt(Context context, String key, int defValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getInt(key, defValue);
	}

	public static void setInt(Context context, String key, int value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		sharedPreferences.edit().putInt(key, value).apply();
	}
	/**
	 * 将一个对象存入SP
	 * @param context
	 * @param key
	 * @param object
	 */
	public static void setObject(Context context, String key, Object object) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;
		try {
			// writeObject throws NotSerializableException, an IOException, for an object that is
			// not Serializable; the trace is printed and nothing is stored.
			oos = new ObjectOutputStream(baos);
			oos.writeObject(object);//把一个对象类型转换为String存入SP
			// Base64.DEFAULT inserts line breaks in long output; getObject decodes with the same
			// flag, so the text round-trips.
			String objectVal = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(key, objectVal);
			editor.apply();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null)
					baos.close();
				if (oos != null)
					oos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 从SP中获取对象
	 * @param context
	 * @param key
	 * @return Object
	 */
	public Object getObject(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Object object = null;
		ByteArrayInputStream bais = null;
		ObjectInputStream ois = null;
		if(sp.contains(key)){
			String objectVal = sp.getString(key, null);
			byte[] buffer = Base64.decode(objectVal, Base64.DEFAULT);
			bais = new ByteArrayInputStream(buffer);
			try {
				ois = new ObjectInputStream(bais);
				// The stored class must still be loadable and compatible; otherwise the exception
				// is printed and null is returned.
				object = ois.readObject();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}finally{
                try {
                    if (bais != null)
                        bais.close();
                    if (ois != null)
                        ois.close();
                }catch (IOException e) {
                    e.printStackTrace();
                }
			}
		}
		return object;
	}
}
