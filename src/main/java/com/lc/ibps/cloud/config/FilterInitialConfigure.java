/*
 * Registers the gateway's four filters as Spring beans, each built with its no-argument
 * constructor, so they join the context and can be picked up by the Zuul proxy the application
 * enables.
 */
package com.lc.ibps.cloud.config;

import com.lc.ibps.cloud.gateway.filter.AccessTokenFilter;
import com.lc.ibps.cloud.gateway.filter.GatewayFilter;
import com.lc.ibps.cloud.gateway.filter.GatewayPostFilter;
import com.lc.ibps.cloud.gateway.filter.IpFilter;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 过滤器配置
 */
@Configuration
public class FilterInitialConfigure {

    @Bean
    public GatewayFilter gatewayFilter() {
        return new GatewayFilter();
    }

    @Bean
    public GatewayPostFilter gatewayPostFilter() {
        return new GatewayPostFilter();
    }

    @Bean
    public IpFilter ipFilter() {
        return new IpFilter();
    }

    @Bean
    public AccessTokenFilter accessTokenFilter() {
        return new AccessTokenFilter();
    }
}
