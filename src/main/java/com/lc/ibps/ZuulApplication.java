/*
 * Boots the gateway process: main hands the class and its arguments to IbpsApplication.run, and
 * once the context is up the run callback defers to the parent runner and then logs the configured
 * Zuul ignored services. The annotations switch on service discovery, Feign clients, Hystrix,
 * Apollo configuration and the Zuul proxy. Data source, JPA and transaction manager
 * auto-configuration are excluded, so no database settings are needed to start.
 */
package com.lc.ibps;

import com.ctrip.framework.apollo.spring.annotation.EnableApolloConfig;
import com.lc.ibps.cloud.bootstrap.AbstractCommandLineRunner;
import com.lc.ibps.cloud.bootstrap.IbpsApplication;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceTransactionManagerAutoConfiguration;
import org.springframework.boot.autoconfigure.orm.jpa.HibernateJpaAutoConfiguration;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.cloud.netflix.hystrix.EnableHystrix;
import org.springframework.cloud.netflix.zuul.EnableZuulProxy;
import org.springframework.cloud.netflix.zuul.filters.ZuulProperties;
import org.springframework.cloud.openfeign.EnableFeignClients;

@EnableDiscoveryClient
@EnableFeignClients
@EnableHystrix
@EnableApolloConfig
@EnableZuulProxy
@SpringBootApplication
@EnableAutoConfiguration(exclude = {DataSourceAutoConfiguration.class,HibernateJpaAutoConfiguration.class,DataSourceTransactionManagerAutoConfiguration.class})
public class ZuulApplication extends AbstractCommandLineRunner {
    @Autowired
    private ZuulProperties zuulProperties;// 网关配置

    private static final Logger LOGGER = LoggerFactory.getLogger(ZuulApplication.class);

    // Any exception from startup is logged with its stack trace and not rethrown, so main then
    // returns normally.
    public static void main(String[] args) throws IOException  {
        try{
            IbpsApplication.run(ZuulApplication.class, args);
        }catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    @Override
    public void run(String... args) throws Exception {
        super.run(args);
        // Uses the inherited logger, not LOGGER, and prints the ignored services read from the
        // bound Zuul properties.
        logger.info("ignore services ==> {}.", zuulProperties.getIgnoredServices());
    }

    protected void init() {

    }

    protected void ext() {

    }
}
