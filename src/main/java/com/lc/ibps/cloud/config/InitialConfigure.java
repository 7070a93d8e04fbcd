/*
 * Declares the gateway's cross-cutting beans: a CORS filter applied to every path, a rate-limit
 * key generator and error handler that plug into the Zuul rate-limit library, and a set of
 * fallback providers. Each fallback bean is a separate DefaultFallbackProvider; all but one are
 * bound by name to a single backend service, so a failure on that route has its own fallback
 * instance.
 */
package com.lc.ibps.cloud.config;

import com.lc.ibps.cloud.gateway.fallback.DefaultFallbackProvider;
import com.marcosbarbero.cloud.autoconfigure.zuul.ratelimit.config.RateLimitKeyGenerator;
import com.marcosbarbero.cloud.autoconfigure.zuul.ratelimit.config.RateLimitUtils;
import com.marcosbarbero.cloud.autoconfigure.zuul.ratelimit.config.properties.RateLimitProperties;
import com.marcosbarbero.cloud.autoconfigure.zuul.ratelimit.config.repository.DefaultRateLimiterErrorHandler;
import com.marcosbarbero.cloud.autoconfigure.zuul.ratelimit.config.repository.RateLimiterErrorHandler;
import com.marcosbarbero.cloud.autoconfigure.zuul.ratelimit.support.DefaultRateLimitKeyGenerator;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.netflix.zuul.filters.Route;
import org.springframework.cloud.netflix.zuul.filters.route.FallbackProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.cors.CorsConfiguration;
import org.springframework.web.cors.UrlBasedCorsConfigurationSource;
import org.springframework.web.filter.CorsFilter;

@Configuration
public class InitialConfigure {
    private static Logger logger = LoggerFactory.getLogger(InitialConfigure.class);

    /**
     * 添加跨域支持
     */
    @Bean
    public CorsFilter corsFilter() {
        UrlBasedCorsConfigurationSource source = new UrlBasedCorsConfigurationSource();
        CorsConfiguration config = buildCorsConfig();
        source.registerCorsConfiguration("/**", config);

        return new CorsFilter(source);
    }

    private CorsConfiguration buildCorsConfig() {
        final CorsConfiguration config = new CorsConfiguration();
        // Credentials are not allowed; the three wildcards below accept any origin, request header
        // and method.
        config.setAllowCredentials(false);
        config.addAllowedOrigin("*");
        config.addAllowedHeader("*");
        config.addAllowedMethod("*");
        // 18000秒
        config.setMaxAge(18000L);

        return config;
    }

    /**
     * 区分相同url的method限流
     */
    @Bean
    public RateLimitKeyGenerator rateLimitKeyGenerator(RateLimitProperties properties, RateLimitUtils rateLimitUtils) {
        // Extends the library's default key with the HTTP method, so GET and POST to the same URL
        // are counted as separate limits; a default key k becomes k:GET or k:POST.
        return new DefaultRateLimitKeyGenerator(properties, rateLimitUtils) {
            @Override
            public String key(HttpServletRequest request, Route route, RateLimitProperties.Policy policy) {
                return super.key(request, route, policy) + ":" + request.getMethod();
            }
        };
    }

    /**
     * 限流错误异常处理器
     */
    @Bean
    public RateLimiterErrorHandler rateLimitErrorHandler() {
        // Each override only logs the exception's message and stack trace and does not call the
        // parent method; the key or msg argument is not included in the log.
        return new DefaultRateLimiterErrorHandler() {
            public void handleSaveError(String key, Exception e) {
                logger.error(e.getMessage(), e);
            }

            public void handleFetchError(String key, Exception e) {
                logger.error(e.getMessage(), e);
            }

            public void handleError(String msg, Exception e) {
                logger.error(e.getMessage(), e);
            }
        };
    }

    /**
     * 处理当调用后台服务出现异常的熔断处理
     */
    @Bean
    public FallbackProvider routeZuulFallbackProvider() {
        // No route is set here, so this provider keeps whatever route DefaultFallbackProvider has
        // by default.
        return new DefaultFallbackProvider();
    }

    /**
     * 处理当调用后台服务出现异常的熔断处理 ibps-oauthserver-provider服务被调用  失败
     */
    @Bean
    public FallbackProvider routeOauthZuulFallbackProvider() {
        // A separate instance per service, so each route name maps to its own provider; the beans
        // below repeat this pattern for the platform, business, message, socket, form and bpmn
        // services.
        DefaultFallbackProvider routeZuulFallback = new DefaultFallbackProvider();
        routeZuulFallback.setRoute("ibps-oauthserver-provider");
        return routeZuulFallback;
    }

    @Bean
    public FallbackProvider routePlatformFallbackProvider() {
        DefaultFallbackProvider routeZuulFallback = new DefaultFallbackProvider();
        routeZuulFallback.setRoute("ibps-platform-provider");
        return routeZuulFallback;
    }

    @Bean
    public FallbackProvider routeBusinessZuulFallbackProvider() {
        DefaultFallbackProvider routeZuulFallback = new DefaultFallbackProvider();
        routeZuulFallback.setRoute("ibps-business-provider");
        return routeZuulFallback;
    }

    @Bean
    public FallbackProvider routeMsgZuulFallbackProvider() {
        DefaultFallbackProvider routeZuulFallback = new DefaultFallbackProvider();
        routeZuulFallback.setRoute("ibps-messageserver-provider");
        return routeZuulFallback;
    }

    @Bean
    public FallbackProvider routeSocketZuulFallbackProvider() {
        DefaultFallbackProvider routeZuulFallback = new DefaultFallbackProvider();
        routeZuulFallback.setRoute("ibps-socket-provider");
        return routeZuulFallback;
    }

    @Bean
    public FallbackProvider routeFormZuulFallbackProvider() {
        DefaultFallbackProvider routeZuulFallback = new DefaultFallbackProvider();
        routeZuulFallback.setRoute("ibps-form-provider");
        return routeZuulFallback;
    }

    @Bean
    public FallbackProvider routeBpmnZuulFallbackProvider() {
        DefaultFallbackProvider routeZuulFallback = new DefaultFallbackProvider();
        routeZuulFallback.setRoute("ibps-bpmn-provider");
        return routeZuulFallback;
    }
}
