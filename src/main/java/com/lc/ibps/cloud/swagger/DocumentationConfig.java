/*
 * Feeds Swagger UI its list of API documents by turning each Zuul route into a SwaggerResource
 * that points at the service's docs path behind the gateway. It is marked primary so it takes
 * precedence over other SwaggerResourcesProvider beans. get reads the routes on each call and
 * filters them through the prefix check and isIgnore, which uses the ignore list from
 * DocumentSwaggerConfig.
 */
package com.lc.ibps.cloud.swagger;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringValidator;
import com.lc.ibps.cloud.config.DocumentSwaggerConfig;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.netflix.zuul.filters.Route;
import org.springframework.cloud.netflix.zuul.filters.RouteLocator;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

import springfox.documentation.swagger.web.SwaggerResource;
import springfox.documentation.swagger.web.SwaggerResourcesProvider;

/**
 * API文档配置
 */
@Configuration
@Component
@Primary
public class DocumentationConfig implements SwaggerResourcesProvider {
	private static Logger logger = LoggerFactory.getLogger(DocumentationConfig.class);

	@Autowired
	private DocumentSwaggerConfig swaggerConfig;
	/**
	 * Constructor-injected, while swaggerConfig is field-injected after construction, so the
	 * constructor must not touch swaggerConfig.
	 */
	private final RouteLocator routeLocator;

	public DocumentationConfig(RouteLocator routeLocator) {
		this.routeLocator = routeLocator;
	}

	@Override
	public List<SwaggerResource> get() {
		List<SwaggerResource> resources = new ArrayList<>();

		List<Route> routes = routeLocator.getRoutes();
		if (BeanUtils.isEmpty(routes)) {
			return resources;
		}

		for (Route route : routes) {
			// Routes whose prefix ends with their location are left out of the document list.
			if (route.getPrefix().endsWith(route.getLocation())) {
				continue;
			}

			if (isIgnore(route.getId())) {
				continue;
			}

			logger.debug("route id {}, route full path {}, route full path replace {}, version {}.", route.getId(), route.getFullPath(), route.getFullPath().replace("**", swaggerConfig.getDocs()), swaggerConfig.getVersion());

			resources.add(swaggerResource(route.getId(), route.getFullPath().replace("**", swaggerConfig.getDocs()), swaggerConfig.getVersion()));
		}

		return resources;
	}

	private SwaggerResource swaggerResource(String name, String location, String version) {
		SwaggerResource swaggerResource = new SwaggerResource();
		swaggerResource.setName(name);
		swaggerResource.setLocation(location);
		swaggerResource.setSwaggerVersion(version);
		return swaggerResource;
	}

	private boolean isIgnore(String routeId) {
		if (BeanUtils.isEmpty(swaggerConfig.getIgnoreRoutes())) {
			return false;
		}

		// An exact id match is found directly; otherwise each entry is tested against the id
		// through StringValidator.valid.
		if (swaggerConfig.getIgnoreRoutes().contains(routeId)) {
			return true;
		}

		for (String ignoreRoute : swaggerConfig.getIgnoreRoutes()) {
			if (StringValidator.valid(ignoreRoute, routeId)) {
				return true;
			}
		}

		return false;
	}
}
