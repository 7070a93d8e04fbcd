package com.lc.ibps.cloud.bootstrap;

import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * 应用启动入口
 */
public class IbpsApplication {

	public static ConfigurableApplicationContext run(Class<?> primarySource, String[] args) {
		return SpringApplication.run(primarySource, args);
	}
}
