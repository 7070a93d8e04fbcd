package com.lc.ibps.cloud.bootstrap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.CommandLineRunner;

/**
 * 启动完成后执行，依次调用 init() 与 ext()
 */
public abstract class AbstractCommandLineRunner implements CommandLineRunner {

	protected Logger logger = LoggerFactory.getLogger(getClass());

	@Override
	public void run(String... args) throws Exception {
		init();
		ext();
	}

	protected abstract void init();

	protected abstract void ext();
}
