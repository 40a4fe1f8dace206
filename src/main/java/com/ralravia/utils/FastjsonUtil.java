/*
 * Thin wrappers around fastjson; json2list copies the parsed list into an ArrayList and passes a
 * null result through as null.
 */
package com.ralravia.utils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class FastjsonUtil {

	public static <T> T json2object(String json, Class<T> clazz) {
		return JSON.parseObject(json, clazz);
	}

	public static <T> ArrayList<T> json2list(String json, Class<T> clazz) {
		List<T> list = JSON.parseArray(json, clazz);
		return list == null ? null : new ArrayList<T>(list);
	}
}
