/*
 * Closes the per-request work begun by GatewayFilter. It stops and prints the zuul.filter
 * stopwatch and, when ribbon proxying is enabled, clears the RequestLocal value set there. It does
 * not check isSuccess, so requests rejected by the pre filters are cleaned up too.
 */
package com.lc.ibps.cloud.gateway.filter;

import static org.springframework.cloud.netflix.zuul.filters.support.FilterConstants.POST_TYPE;

import com.lc.ibps.base.core.monitor.StopWatchUtil;
import com.lc.ibps.cloud.config.ApplicationConfig;
import com.lc.ibps.cloud.request.RequestLocal;
import com.lc.ibps.cloud.utils.RequestUtil;
import com.netflix.zuul.ZuulFilter;
import com.netflix.zuul.context.RequestContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.Ordered;

public class GatewayPostFilter extends ZuulFilter {

	private Logger logger = LoggerFactory.getLogger(getClass());

	@Autowired
	private ApplicationConfig applicationConfig;

	@Override
	public Object run() {
		RequestContext ctx = RequestContext.getCurrentContext();
		String ip = RequestUtil.getIpAddr(ctx.getRequest());

		StopWatchUtil.stopAndPrint("zuul.filter");

		if (logger.isDebugEnabled()) {
			logger.debug("running gateway post filter.");
			logger.debug("request ip {}.", ip);
		}

		// Must match the condition in GatewayFilter so that remove pairs with the earlier
		// setCurrent.
		if (applicationConfig.isRibbonProxy()) {
			RequestLocal.remove();
		}

		return null;
	}

	@Override
	public boolean shouldFilter() {
		return true;
	}

	@Override
	public int filterOrder() {
		// Has the lowest possible order value, so it comes first among post filters.
		return Ordered.HIGHEST_PRECEDENCE;
	}

	@Override
	public String filterType() {
		return POST_TYPE;
	}
}
