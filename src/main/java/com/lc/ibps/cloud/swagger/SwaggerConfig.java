package com.lc.ibps.cloud.swagger;

import org.springframework.beans.factory.annotation.Value;

import springfox.documentation.swagger2.annotations.EnableSwagger2;

/**
 * Swagger 配置基类
 */
@EnableSwagger2
public class SwaggerConfig {

	// 各服务的文档地址
	@Value("${swagger.docs:v2/api-docs}")
	private String docs;

	// Swagger 版本
	@Value("${swagger.version:2.0}")
	private String version;

	public String getDocs() {
		return docs;
	}

	public String getVersion() {
		return version;
	}
}
