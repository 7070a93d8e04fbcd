package com.lc.ibps.cloud.util;

import cn.hutool.core.lang.Validator;
import cn.hutool.core.net.Ipv4Util;

public class IpV4Util {

	/**
	 * IPv4 地址转数值，非 IPv4 地址返回 -1
	 */
	public static long getIpV4Value(String ip) {
		if (ip == null || !Validator.isIpv4(ip.trim())) {
			return -1;
		}
		return Ipv4Util.ipv4ToLong(ip.trim());
	}

	/**
	 * 两个地址按掩码计算后是否在同一网段；任一地址不是 IPv4 时不在同一网段
	 */
	public static boolean checkSameSegment(String ip, long mask, String clientIp) {
		long ipValue = getIpV4Value(ip);
		long clientValue = getIpV4Value(clientIp);
		if (ipValue < 0 || clientValue < 0 || mask < 0) {
			return false;
		}
		return (ipValue & mask) == (clientValue & mask);
	}
}
