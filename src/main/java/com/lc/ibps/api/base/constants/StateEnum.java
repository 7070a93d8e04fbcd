package com.lc.ibps.api.base.constants;

public enum StateEnum {
	ILLEGAL_TOKEN(401001),
	ILLEGAL_IP(401002),
	UNAVAILABLE_SERVICE(503001);

	private final int code;

	StateEnum(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
