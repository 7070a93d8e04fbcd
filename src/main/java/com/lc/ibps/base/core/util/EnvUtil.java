package com.lc.ibps.base.core.util;

import java.util.ArrayList;
import java.util.List;

import org.springframework.core.env.Environment;

public class EnvUtil {

	/**
	 * 读取列表配置 key[0]、key[1]……，每次调用重新读取；元素中的逗号保留
	 */
	public static <T> List<T> getProperties(Environment env, String key, Class<T> clazz) {
		List<T> list = new ArrayList<>();
		for (int i = 0; env.containsProperty(key + "[" + i + "]"); i++) {
			list.add(env.getProperty(key + "[" + i + "]", clazz));
		}
		return list;
	}
}
