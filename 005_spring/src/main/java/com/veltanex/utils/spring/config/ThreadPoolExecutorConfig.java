package com.veltanex.utils.spring.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * The Class ThreadPoolExecutorConfig.
 */
@Configuration
public class ThreadPoolExecutorConfig {

    /**
     * Gets the thread pool task executor.
     *
     * @return the thread pool task executor
     */
    @Bean
    public ThreadPoolTaskExecutor getThreadPoolTaskExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        // Only the core size is set, so the default unbounded queue holds extra tasks and the pool
        // never grows past 20 threads.
        executor.setCorePoolSize(20);
        return executor;
    }
}
