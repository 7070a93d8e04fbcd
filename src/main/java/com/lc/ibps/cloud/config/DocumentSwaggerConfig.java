/*
 * Supplies the set of routes hidden from the Swagger documentation: a fixed base holding legacy,
 * merged on each call with the current swagger.ignore-routes values from the environment.
 */
package com.lc.ibps.cloud.config;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.EnvUtil;
import com.lc.ibps.cloud.swagger.SwaggerConfig;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration
public class DocumentSwaggerConfig extends SwaggerConfig {
    @Autowired
    private Environment env;

    public DocumentSwaggerConfig(){
        //公共路由地址
        ignoreRoutes.add("legacy");
    }

    // 忽略在swagger中显示的服务
    public static final String ignoreRoutesKey = "swagger.ignore-routes";
    private Set<String> ignoreRoutes = new HashSet<>(16);

    /**
     * Builds a new set on every call, so callers never change the base set; with config [a, b] it
     * returns {legacy, a, b}, and after a is dropped from config it returns {legacy, b}.
     */
    public Set<String> getIgnoreRoutes() {
        List<String> ignoreRoutes = EnvUtil.getProperties(env, ignoreRoutesKey, String.class);
        // 公共路由加当前配置，配置中删除的服务随之恢复显示
        Set<String> routes = new HashSet<>(this.ignoreRoutes);
        if (BeanUtils.isNotEmpty(ignoreRoutes)) {
            routes.addAll(ignoreRoutes);
        }

        return routes;
    }
}
