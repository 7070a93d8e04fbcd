package com.lc.ibps;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.test.annotation.DirtiesContext;

/**
 * 限流所用的 Redis 不可用时，错误处理器记录错误，请求照常转发
 */
@DirtiesContext
@ExtendWith(OutputCaptureExtension.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
		ZuulApplicationTest.APOLLO_CACHE, "spring.redis.port=1" })
class RedisDownTest {
	@Autowired
	private TestRestTemplate rest;

	@BeforeAll
	static void startPlatform() throws Exception {
		ZuulApplicationTest.startPlatform();
	}

	@AfterAll
	static void stopPlatform() {
		ZuulApplicationTest.stopPlatform();
	}

	@Test
	void requestServedAndErrorLogged(CapturedOutput output) {
		assertThat(rest.getForObject("/platform/redis-down?access_token=t", String.class)).isEqualTo("ok");
		assertThat(output.getAll()).containsPattern("ERROR .*InitialConfigure +: Unable to connect to Redis");
	}
}
