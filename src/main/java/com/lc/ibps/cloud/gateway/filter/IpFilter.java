/*
 * Blocks requests whose client IP is blacklisted, unless that IP is also whitelisted. It runs as a
 * pre filter after GatewayFilter has set isSuccess to true. On a block it sets the flag to false,
 * so AccessTokenFilter is skipped.
 */
package com.lc.ibps.cloud.gateway.filter;

import static org.springframework.cloud.netflix.zuul.filters.support.FilterConstants.PRE_TYPE;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.cloud.config.IpConfig;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.utils.RequestUtil;
import com.netflix.zuul.ZuulFilter;
import com.netflix.zuul.context.RequestContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.Ordered;

public class IpFilter extends ZuulFilter {
	private Logger logger = LoggerFactory.getLogger(getClass());

	@Autowired
	private IpConfig ipConfig;

	@Override
	public Object run() {
		RequestContext ctx = RequestContext.getCurrentContext();
		if (logger.isDebugEnabled()) {
			logger.debug("running black filter.");
		}

		String ip = RequestUtil.getIpAddr(ctx.getRequest());

		// Both lists are checked up front, and the JSON dumps of the lists are only built when
		// debug logging is enabled.
		boolean isWhite = ipConfig.isWhite(ip);
		if (logger.isDebugEnabled()) {
			logger.debug("white ip list is {}.", JacksonUtil.toJsonString(ipConfig.getWhite()));
		}

		boolean isBlack = ipConfig.isBlack(ip);
		if (logger.isDebugEnabled()) {
			logger.debug("black ip list is {}.", JacksonUtil.toJsonString(ipConfig.getBlack()));
		}

		// White wins over black. A whitelisted IP passes, and an IP on neither list passes. Only
		// an IP that is blacklisted and not whitelisted falls through to a 401 with the illegal-IP
		// body, and Zuul does not forward that request.
		if (isWhite || !isBlack) {
			return null;
		}

		ctx.setSendZuulResponse(false);
		ctx.setResponseStatusCode(401);
		APIResult<Void> result = new APIResult<Void>();
		result.setState(StateEnum.ILLEGAL_IP.getCode());
		result.setCause("IpAddr is forbidden!");
		ctx.setResponseBody(result.toString());
		ctx.set("isSuccess", false);
		logger.warn("IpAddr {} is forbidden!", ip);

		return null;
	}

	@Override
	public boolean shouldFilter() {
		RequestContext ctx = RequestContext.getCurrentContext();
		return ctx.containsKey("isSuccess") && null != ctx.get("isSuccess") && (Boolean) ctx.get("isSuccess");
	}

	@Override
	public int filterOrder() {
		return Ordered.HIGHEST_PRECEDENCE + 1;
	}

	@Override
	public String filterType() {
		return PRE_TYPE;
	}
}
