package com.lc.ibps.base.core.monitor;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;
import org.springframework.util.StopWatch;

/**
 * 按线程、按名称计时，停止时以启动时指定的日志级别打印耗时
 */
public class StopWatchUtil {
	private static final Logger logger = LoggerFactory.getLogger(StopWatchUtil.class);

	private static final ThreadLocal<Map<String, Watch>> WATCHES = ThreadLocal.withInitial(HashMap::new);

	private static class Watch {
		private final StopWatch stopWatch;
		private final Level level;

		private Watch(StopWatch stopWatch, Level level) {
			this.stopWatch = stopWatch;
			this.level = level;
		}
	}

	public static void initAndStart(String id, Level level, String name, String taskName) {
		StopWatch stopWatch = new StopWatch(id);
		stopWatch.start(taskName);
		WATCHES.get().put(name, new Watch(stopWatch, level));
	}

	public static void stopAndPrint(String name) {
		Watch watch = WATCHES.get().remove(name);
		if (watch == null) {
			return;
		}
		StopWatch stopWatch = watch.stopWatch;
		stopWatch.stop();
		String format = "{} [{}] {} took {} ms.";
		Object[] args = { name, stopWatch.getId(), stopWatch.getLastTaskName(), stopWatch.getTotalTimeMillis() };
		switch (watch.level) {
		case ERROR:
			logger.error(format, args);
			break;
		case WARN:
			logger.warn(format, args);
			break;
		case INFO:
			logger.info(format, args);
			break;
		case DEBUG:
			logger.debug(format, args);
			break;
		default:
			logger.trace(format, args);
		}
	}
}
