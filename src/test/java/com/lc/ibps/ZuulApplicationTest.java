package com.lc.ibps;

import static org.assertj.core.api.Assertions.assertThat;

import com.lc.ibps.api.base.constants.StateEnum;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * 经真实的应用上下文测试网关各项功能；平台服务由测试在其配置的端口 localhost:8102 上启动。
 * Zuul 的过滤器登记是全局的，所以每个测试类结束时关闭其上下文
 */
@DirtiesContext
@ExtendWith(OutputCaptureExtension.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
		ZuulApplicationTest.APOLLO_CACHE, "zuul.ratelimit.key-prefix=${random.uuid}",
		"logging.level.com.lc.ibps.base.core.monitor=DEBUG",
		"zuul.ratelimit.default-policy-list[0].limit=2", "zuul.ratelimit.default-policy-list[0].refresh-interval=60",
		"zuul.ratelimit.default-policy-list[0].type[0]=url",
		"zuul.routes.legacy.path=/legacy/**", "zuul.routes.legacy.url=http://localhost:8102" })
class ZuulApplicationTest {
	static final String APOLLO_CACHE = "apollo.cache-dir=target/apollo-cache";

	private static HttpServer platform;
	private static volatile String lastUri;
	private static volatile Headers lastHeaders;

	@Autowired
	private TestRestTemplate rest;
	@Autowired
	private ConfigurableEnvironment env;

	// 模拟配置中心下发的配置，每次请求重新读取
	private final Map<String, Object> settings = new HashMap<>();

	@BeforeAll
	static void startPlatform() throws Exception {
		platform = HttpServer.create(new InetSocketAddress("localhost", 8102), 0);
		platform.createContext("/", exchange -> {
			lastUri = exchange.getRequestURI().toString();
			lastHeaders = exchange.getRequestHeaders();
			byte[] body = "ok".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		platform.start();
	}

	@AfterAll
	static void stopPlatform() {
		platform.stop(0);
	}

	@BeforeEach
	void addSettings() {
		env.getPropertySources().addFirst(new MapPropertySource("test-settings", settings));
	}

	@AfterEach
	void removeSettings() {
		env.getPropertySources().remove("test-settings");
	}

	private ResponseEntity<String> get(String url, String... headers) {
		return exchange(HttpMethod.GET, url, headers);
	}

	private ResponseEntity<String> exchange(HttpMethod method, String url, String... headers) {
		HttpHeaders httpHeaders = new HttpHeaders();
		for (int i = 0; i < headers.length; i += 2) {
			httpHeaders.add(headers[i], headers[i + 1]);
		}
		return rest.exchange(url, method, new HttpEntity<>(httpHeaders), String.class);
	}

	@Test
	void startLogsIgnoredServices(CapturedOutput output) {
		assertThat(output.getAll()).contains("ignore services ==> [*].");
	}

	@Test
	void proxiesWithGatewayHeadersAndTiming(CapturedOutput output) {
		ResponseEntity<String> response = get("/platform/hello?x=1", "X-Authorization-access_token", "t");
		assertThat(response.getBody()).isEqualTo("ok");
		assertThat(lastUri).isEqualTo("/hello?x=1");
		assertThat(lastHeaders.getFirst("X-Authorization-gateway")).isEqualTo("Y");
		assertThat(lastHeaders.getFirst("X-Authorization-client")).isEqualTo("127.0.0.1");
		assertThat(output.getAll()).containsPattern("zuul.filter \\[\\w+\\] /platform/hello took \\d+ ms");
	}

	@Test
	void accessToken() {
		ResponseEntity<String> refused = get("/platform/token");
		assertThat(refused.getStatusCodeValue()).isEqualTo(401);
		assertThat(refused.getBody()).isEqualTo("{\"state\":" + StateEnum.ILLEGAL_TOKEN.getCode() + ",\"cause\":\"access token is not correct!\"}");

		assertThat(get("/platform/token?access_token=t").getBody()).isEqualTo("ok");
		assertThat(get("/platform/v2/api-docs").getBody()).isEqualTo("ok");

		settings.put("authorization.enable", "false");
		assertThat(get("/platform/authorization-off").getBody()).isEqualTo("ok");
		settings.put("authorization.enable", "true");
		settings.put("authorization.access-token-filter.enable", "false");
		assertThat(get("/platform/token-filter-off").getBody()).isEqualTo("ok");
	}

	@Test
	void ipLists(CapturedOutput output) {
		settings.put("ip.black[0]", "10.0.0.0,255.0.0.0");
		settings.put("ip.black[1]", "bogus");
		settings.put("ip.black[2]", "0.0.0.0,255.0.0.0");
		ResponseEntity<String> refused = get("/platform/ip", "X-Forwarded-For", "10.2.3.4, 192.168.0.1", "X-Authorization-access_token", "t");
		assertThat(refused.getStatusCodeValue()).isEqualTo(401);
		assertThat(refused.getBody()).isEqualTo("{\"state\":" + StateEnum.ILLEGAL_IP.getCode() + ",\"cause\":\"IpAddr is forbidden!\"}");
		assertThat(output.getAll()).contains("Illegal ip data [bogus]");

		// 不是 IPv4 的地址不在任何网段
		assertThat(get("/platform/ip", "X-Forwarded-For", "::1", "X-Authorization-access_token", "t").getBody()).isEqualTo("ok");

		settings.put("ip.white[0]", "10.1.0.0,255.255.0.0");
		assertThat(get("/platform/ip2", "X-Forwarded-For", "10.1.2.3", "X-Authorization-access_token", "t").getBody()).isEqualTo("ok");
		assertThat(get("/platform/ip2", "X-Forwarded-For", "10.2.2.3", "X-Authorization-access_token", "t").getStatusCodeValue()).isEqualTo(401);

		// 配置中删除的黑名单网段随即失效
		settings.put("ip.black[0]", "192.168.0.0,255.255.0.0");
		assertThat(get("/platform/ip3", "X-Forwarded-For", "10.2.2.3", "X-Authorization-access_token", "t").getBody()).isEqualTo("ok");
	}

	@Test
	void fallbackWhenServiceDown() {
		ResponseEntity<String> response = get("/form/anything?access_token=t");
		assertThat(response.getStatusCodeValue()).isEqualTo(200);
		assertThat(response.getBody()).contains("\"state\":" + StateEnum.UNAVAILABLE_SERVICE.getCode()).contains("ibps-form-provider");
	}

	@Test
	void corsPreflight() {
		ResponseEntity<String> response = exchange(HttpMethod.OPTIONS, "/platform/cors", "Origin", "http://web.example", "Access-Control-Request-Method", "POST");
		assertThat(response.getHeaders().getAccessControlAllowOrigin()).isEqualTo("*");
		assertThat(response.getHeaders().getAccessControlAllowCredentials()).isFalse();
		assertThat(response.getHeaders().getAccessControlMaxAge()).isEqualTo(18000L);
	}

	@Test
	void rateLimitPerUrlAndMethod() {
		assertThat(get("/platform/limited?access_token=t").getStatusCodeValue()).isEqualTo(200);
		assertThat(get("/platform/limited?access_token=t").getStatusCodeValue()).isEqualTo(200);
		assertThat(get("/platform/limited?access_token=t").getStatusCodeValue()).isEqualTo(429);
		assertThat(exchange(HttpMethod.POST, "/platform/limited?access_token=t").getStatusCodeValue()).isEqualTo(200);
	}

	@Test
	void swaggerResources() {
		settings.put("swagger.ignore-routes[0]", "b.*");
		String body = rest.getForObject("/swagger-resources", String.class);
		assertThat(body).contains("{\"name\":\"platform\",\"url\":\"/platform/v2/api-docs\",\"swaggerVersion\":\"2.0\",\"location\":\"/platform/v2/api-docs\"}")
				.contains("\"oauth\"", "\"msg\"", "\"socket\"", "\"form\"")
				.doesNotContain("legacy", "business", "bpmn");

		settings.remove("swagger.ignore-routes[0]");
		assertThat(rest.getForObject("/swagger-resources", String.class)).contains("\"business\"", "\"bpmn\"").doesNotContain("legacy");
	}
}
