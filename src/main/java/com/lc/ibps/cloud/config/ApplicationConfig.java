package com.lc.ibps.cloud.config;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

/**
 * 应用配置
 */
@Configuration
public class ApplicationConfig {
    @Autowired
    private Environment env;

    // 是否经 ribbon 代理时记录当前请求信息
    public static final String ribbonProxyKey = "application.ribbon-proxy";

    public boolean isRibbonProxy() {
        return env.getProperty(ribbonProxyKey, Boolean.class, false);
    }
}
