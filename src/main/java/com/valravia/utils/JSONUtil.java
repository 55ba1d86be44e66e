/*
 * Parses JSON text with Gson into a typed object, a typed list, a string-keyed map or a list of
 * such maps; each call builds its own Gson and no state is shared.
 */
package com.valravia.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JSONUtil {

	/**
	 * Only null input returns null here; an empty or malformed string is passed to Gson as is.
	 */
	public static <T> T getObject(String json, Class<T> clazz) {
		if (json == null)
			return null;
		Gson gson = new Gson();
		T object = gson.fromJson(json, clazz);
		return object;
	}

	/**
	 * Unlike the other methods, an empty string also returns null; the text must be a JSON array
	 * or getAsJsonArray throws, and each element is converted to clazz on its own.
	 */
	public static <T> List<T> getList(String json, Class<T> clazz) {
		if (TextUtils.isEmpty(json)) return null;
		Gson gson = new Gson();
		List<T> list = new ArrayList<T>();
		JsonArray array = new JsonParser().parse(json).getAsJsonArray();
		for (JsonElement e : array) {
			list.add(gson.fromJson(e, clazz));
		}
		return list;
	}

	public static Map<String, Object> getMap(String json) {
		if (json == null)
			return null;
		// The anonymous TypeToken subclass keeps the generic type so Gson builds a Map; with
		// Gson's default, JSON numbers in it come back as Double.
		Type typeOfMap = new TypeToken<Map<String, Object>>() {
		}.getType();
		Gson gson = new Gson();
		Map<String, Object> map = gson.fromJson(json, typeOfMap);
		return map;
	}

	public static List<Map<String, Object>> getListMap(String json) {
		if (json == null)
			return null;
		Type typeOfMap = new TypeToken<List<Map<String, Object>>>() {
		}.getType();
		Gson gson = new Gson();
		List<Map<String, Object>> listMap = gson.fromJson(json, typeOfMap);
		return listMap;
	}
}
