/*
 * Rejects proxied requests that carry no access token, as a pre filter whose order puts it after
 * GatewayFilter and IpFilter. It only runs while the shared isSuccess flag in the RequestContext
 * is true, and it writes that flag back so filters that read it later see the outcome. A rejected
 * request gets a 401 and an illegal-token JSON body, and Zuul does not forward it.
 */
package com.lc.ibps.cloud.gateway.filter;

import static org.springframework.cloud.netflix.zuul.filters.support.FilterConstants.PRE_TYPE;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.cloud.config.AuthorizationConfig;
import com.lc.ibps.cloud.entity.APIResult;
import com.netflix.zuul.ZuulFilter;
import com.netflix.zuul.context.RequestContext;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.Ordered;

public class AccessTokenFilter extends ZuulFilter {

	private Logger logger = LoggerFactory.getLogger(getClass());

	@Autowired
	private AuthorizationConfig authorizationConfig;

	@Override
	public Object run() {
		RequestContext ctx = RequestContext.getCurrentContext();
		HttpServletRequest request = ctx.getRequest();
		if (logger.isDebugEnabled()) {
			logger.debug("Running AccessTokenFilter.");
		}

		String uri = request.getRequestURI();
		logger.debug("AccessTokenFilter uri is {}.", uri);

		// If authorization is switched off globally, this filter is switched off, or the URI is
		// ignored, the request goes through without any token lookup.
		if (!authorizationConfig.isEnable() || !authorizationConfig.isAccessTokenFilterEnable() || authorizationConfig.isIgnoreUrl(uri)) {
			ctx.setSendZuulResponse(true);
			ctx.setResponseStatusCode(200);
			ctx.set("isSuccess", true);
			return null;
		}

		String accessTokenHeader = request.getHeader("X-Authorization-access_token");
		String accessTokenParameter = request.getParameter("access_token");
		// The header wins over the query parameter, and blank counts as absent: a blank header
		// with access_token=abc yields abc, and both blank yields null.
		String accessToken = StringUtil.isBlank(accessTokenHeader) ? StringUtil.isBlank(accessTokenParameter) ? null : accessTokenParameter : accessTokenHeader;

		if (null != accessToken) {
			ctx.setSendZuulResponse(true);
			ctx.setResponseStatusCode(200);
			ctx.set("isSuccess", true);
		} else {
			ctx.setSendZuulResponse(false);
			ctx.setResponseStatusCode(401);
			APIResult<Void> result = new APIResult<Void>();
			result.setState(StateEnum.ILLEGAL_TOKEN.getCode());
			result.setCause("access token is not correct!");
			ctx.setResponseBody(result.toString());
			ctx.set("isSuccess", false);
		}

		return null;
	}

	@Override
	public boolean shouldFilter() {
		RequestContext ctx = RequestContext.getCurrentContext();
		// A missing key or a null value reads as false, so the cast never sees null.
		return ctx.containsKey("isSuccess") && null != ctx.get("isSuccess") && (Boolean) ctx.get("isSuccess");
	}

	@Override
	public int filterOrder() {
		return Ordered.HIGHEST_PRECEDENCE + 3;
	}

	@Override
	public String filterType() {
		return PRE_TYPE;
	}
}
