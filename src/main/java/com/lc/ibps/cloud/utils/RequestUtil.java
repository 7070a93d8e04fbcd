package com.lc.ibps.cloud.utils;

import com.lc.ibps.base.core.util.string.StringUtil;

import javax.servlet.http.HttpServletRequest;

public class RequestUtil {

	/**
	 * 客户端IP：有 X-Forwarded-For 时取其第一个地址，否则取远程地址
	 */
	public static String getIpAddr(HttpServletRequest request) {
		String forwarded = request.getHeader("X-Forwarded-For");
		if (!StringUtil.isBlank(forwarded)) {
			return forwarded.split(",")[0].trim();
		}
		return request.getRemoteAddr();
	}
}
