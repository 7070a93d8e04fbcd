package com.lc.ibps.base.core.util.string;

import cn.hutool.core.util.StrUtil;

public class StringUtil {

	public static boolean isBlank(String str) {
		return StrUtil.isBlank(str);
	}
}
