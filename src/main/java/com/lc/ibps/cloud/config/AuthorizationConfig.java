package com.lc.ibps.cloud.config;

import com.lc.ibps.base.core.util.EnvUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.util.AntPathMatcher;

/**
 * 认证配置
 */
@Configuration
public class AuthorizationConfig {
    @Autowired
    private Environment env;

    private final AntPathMatcher pathMatcher = new AntPathMatcher();

    // 认证开关
    public static final String enableKey = "authorization.enable";

    // access token 过滤器开关
    public static final String accessTokenFilterEnableKey = "authorization.access-token-filter.enable";

    // 不需要认证的地址
    public static final String ignoreUrlsKey = "authorization.ignore-urls";

    public boolean isEnable() {
        return env.getProperty(enableKey, Boolean.class, true);
    }

    public boolean isAccessTokenFilterEnable() {
        return env.getProperty(accessTokenFilterEnableKey, Boolean.class, true);
    }

    public boolean isIgnoreUrl(String uri) {
        for (String ignoreUrl : EnvUtil.getProperties(env, ignoreUrlsKey, String.class)) {
            if (pathMatcher.match(ignoreUrl, uri)) {
                return true;
            }
        }
        return false;
    }
}
