package com.lc.ibps.cloud.request;

public class RequestLocalModel {

	private String ip;

	public void setIp(String ip) {
		this.ip = ip;
	}
}
