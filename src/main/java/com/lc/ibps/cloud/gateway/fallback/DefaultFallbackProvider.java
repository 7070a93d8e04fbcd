/*
 * Supplies the Zuul fallback used when a proxied route fails. Instead of an error, the caller
 * receives an HTTP 200 response whose JSON body carries the unavailable-service state and the
 * failure reason. getRoute tells Zuul which routes this provider covers, and fallbackResponse
 * builds the reply lazily through an anonymous ClientHttpResponse.
 */
package com.lc.ibps.cloud.gateway.fallback;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.cloud.entity.APIResult;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.netflix.zuul.filters.route.FallbackProvider;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpResponse;

public class DefaultFallbackProvider implements FallbackProvider {
	private static Logger logger = LoggerFactory.getLogger(DefaultFallbackProvider.class);

	private static final String DEFAULT_ROUTE = "*";
	private String route;

	public void setRoute(String route) {
		this.route = route;
	}

	/**
	 * 获取路由定义,默认返回*,表示对所有路由异常时进行回退
	 */
	@Override
	public String getRoute() {
		// A blank or unset route is replaced by the wildcard and stored back, so later calls
		// return it without re-checking.
		if (StringUtil.isBlank(route)) {
			route = DEFAULT_ROUTE;
		}
		logger.debug("route = {}.", route);
		return route;
	}

	/**
	 * 请求指定路由失败时回调该方法
	 * 
	 * @param cause
	 *            造成路由请求失败的异常
	 */
	@Override
	public ClientHttpResponse fallbackResponse(String route, final Throwable cause) {
		logger.debug("cause is {}null.", cause == null ? "" : "not ");
		logger.error("服务【{}】不可用", route, cause);
		return new ClientHttpResponse() {
			@Override
			public HttpStatus getStatusCode() throws IOException {
				return HttpStatus.OK;
			}

			@Override
			public int getRawStatusCode() throws IOException {
				// Derived from getStatusCode, so changing that one method keeps the raw code (200)
				// and the reason phrase (OK) consistent.
				return this.getStatusCode().value();
			}

			@Override
			public String getStatusText() throws IOException {
				return this.getStatusCode().getReasonPhrase();
			}

			// There is nothing to release, because the body is an in-memory byte stream built anew
			// on each getBody call.
			@Override
			public void close() {

			}

			@Override
			public InputStream getBody() throws IOException {
				APIResult<Void> result = new APIResult<Void>();
				result.setState(StateEnum.UNAVAILABLE_SERVICE.getCode());
				// A null cause yields the literal text null; for example, route orders with the
				// message Connection refused gives 服务【orders】不可用，Connection refused.
				result.setCause("服务【" + route + "】不可用，" + (cause == null ? "null" : cause.getMessage()));
				return new ByteArrayInputStream(result.toString().getBytes("UTF-8"));
			}

			@Override
			public HttpHeaders getHeaders() {
				HttpHeaders headers = new HttpHeaders();
				MediaType mt = new MediaType("application", "json", Charset.forName("UTF-8"));
				headers.setContentType(mt);
				return headers;
			}

		};
	}
}
