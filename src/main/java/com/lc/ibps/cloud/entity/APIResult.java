package com.lc.ibps.cloud.entity;

import com.lc.ibps.base.core.util.JacksonUtil;

/**
 * 接口返回结果，toString() 为其 JSON
 */
public class APIResult<T> {

	private int state;
	private String cause;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	@Override
	public String toString() {
		return JacksonUtil.toJsonString(this);
	}
}
