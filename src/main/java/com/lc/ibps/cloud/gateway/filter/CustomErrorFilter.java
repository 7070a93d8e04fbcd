/*
 * An error-type Zuul filter at order 0 whose shouldFilter returns false, so Zuul skips its run for
 * every request.
 */
package com.lc.ibps.cloud.gateway.filter;

import com.netflix.zuul.ZuulFilter;

/**
 * error 类型过滤器，当前不生效
 */
public class CustomErrorFilter extends ZuulFilter {

	@Override
	public boolean shouldFilter() {
		return false;
	}

	@Override
	public Object run() {
		return null;
	}

	@Override
	public String filterType() {
		return "error";
	}

	@Override
	public int filterOrder() {
		return 0;
	}

}
