/*
 * Acts as the first pre filter for every request. It starts a timing stopwatch, records the client
 * IP when ribbon proxying is on, and tags the forwarded request with gateway headers. It also sets
 * the shared isSuccess flag to true, which the later pre filters IpFilter and AccessTokenFilter
 * require before they run.
 */
package com.lc.ibps.cloud.gateway.filter;

import static org.springframework.cloud.netflix.zuul.filters.support.FilterConstants.PRE_TYPE;

import cn.hutool.core.lang.UUID;

import com.lc.ibps.base.core.monitor.StopWatchUtil;
import com.lc.ibps.cloud.config.ApplicationConfig;
import com.lc.ibps.cloud.request.RequestLocal;
import com.lc.ibps.cloud.request.RequestLocalModel;
import com.lc.ibps.cloud.utils.RequestUtil;
import com.netflix.zuul.ZuulFilter;
import com.netflix.zuul.context.RequestContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.Ordered;

public class GatewayFilter extends ZuulFilter {

	private Logger logger = LoggerFactory.getLogger(getClass());

	@Autowired
	private ApplicationConfig applicationConfig;

	@Override
	public Object run() {
		RequestContext ctx = RequestContext.getCurrentContext();
		String ip = RequestUtil.getIpAddr(ctx.getRequest());
		String uri = ctx.getRequest().getRequestURI();

		if (logger.isDebugEnabled()) {
			logger.debug("running gateway filter.");
			logger.debug("request ip {}.", ip);
			logger.debug("request uri {}.", uri);
		}

		// Started under the zuul.filter name that GatewayPostFilter stops and prints, with a fresh
		// random id passed on each call.
		StopWatchUtil.initAndStart(UUID.fastUUID().toString(true), Level.DEBUG, "zuul.filter", uri);

		if (applicationConfig.isRibbonProxy()) {
			RequestLocalModel current = new RequestLocalModel();
			current.setIp(ip);
			// Only set when ribbon proxying is on; GatewayPostFilter removes it under the same
			// condition.
			RequestLocal.setCurrent(current);
		}

		ctx.setSendZuulResponse(true);
		ctx.setResponseStatusCode(200);
		ctx.set("isSuccess", true);

		// Downstream services receive these headers, which mark the call as coming through the
		// gateway and give the resolved client IP.
		ctx.addZuulRequestHeader("X-Authorization-gateway", "Y");
		ctx.addZuulRequestHeader("X-Authorization-client", ip);
		return null;
	}

	@Override
	public boolean shouldFilter() {
		return true;
	}

	@Override
	public int filterOrder() {
		return Ordered.HIGHEST_PRECEDENCE;
	}

	@Override
	public String filterType() {
		return PRE_TYPE;
	}
}
