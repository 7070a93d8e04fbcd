package com.lc.ibps.cloud.request;

/**
 * 当前线程的请求信息
 */
public class RequestLocal {

	private static final ThreadLocal<RequestLocalModel> CURRENT = new ThreadLocal<>();

	public static void setCurrent(RequestLocalModel current) {
		CURRENT.set(current);
	}

	public static void remove() {
		CURRENT.remove();
	}
}
