/*
 * Loads ThreadPoolExecutorConfig alone into a Spring context. It checks that the context provides
 * a ThreadPoolTaskExecutor with a core pool size of 20 that runs a submitted task; closing the
 * context in try-with-resources shuts the pool down.
 */
package com.veltanex.utils.spring;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

import com.veltanex.utils.spring.config.ThreadPoolExecutorConfig;

class ThreadPoolExecutorConfigTest {

	@Test
	void contextHandsOutAPoolOfTwentyThatRunsTasks() throws Exception {
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(ThreadPoolExecutorConfig.class)) {
			ThreadPoolTaskExecutor executor = context.getBean(ThreadPoolTaskExecutor.class);
			assertEquals(20, executor.getCorePoolSize());
			// The five-second limit makes the test fail instead of hanging if no thread picks up
			// the task.
			assertEquals("ran", executor.submit(() -> "ran").get(5, TimeUnit.SECONDS));
		}
	}
}
