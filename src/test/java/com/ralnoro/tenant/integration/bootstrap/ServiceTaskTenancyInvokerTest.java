/*
 * Runs the invoker for tenancy acme over three tasks: one that records its tenant, one that
 * throws, and one marked for DEFAULT mode. It then checks the per-task results and which tasks
 * ran. Finally it checks that a pool thread keeps no tenant once the wrapped work is done.
 */
package com.ralnoro.tenant.integration.bootstrap;

import static org.assertj.core.api.Assertions.assertThat;

import com.ralnoro.commons.context.tenancy.TenantHolder;
import com.ralnoro.commons.service.bootstrap.ServiceTaskExecutor;
import com.ralnoro.commons.service.bootstrap.ServiceTaskResult;
import com.ralnoro.commons.service.bootstrap.support.BootstrapConfigurer;
import com.ralnoro.commons.service.bootstrap.support.ServiceTask;
import com.ralnoro.tenant.integration.async.TenantThreadPoolTaskExecutor;
import com.ralnoro.tenant.representations.ServiceTenancy;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

class ServiceTaskTenancyInvokerTest {

    /**
     * Static so the task lambdas and DefaultTask can reach it; each task that runs appends
     * "tenant" or "default" plus the tenant it saw.
     */
    static final List<String> RUNS = new ArrayList<>();

    @Test
    void runsTheTenantAwareTasksForTheTenancyAndReportsTheirResults() throws Exception {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Service.class)) {
            ServiceTenancy tenancy = new ServiceTenancy();
            tenancy.setTenantId("acme");
            AsyncTenancyInvoker<?> invoker = context.getBean(AsyncTenancyInvoker.class);
            List<String> results = new ArrayList<>();
            for (Future<ServiceTaskResult> future : invoker.invoke(tenancy).get()) {
                ServiceTaskResult result = future.get(5, TimeUnit.SECONDS);
                results.add(result.getState() + " " + result.getMessage());
            }
            // ServiceTaskExecutor turns a thrown exception into FAILED with its message, hence
            // "FAILED boom". There are only two results for three tasks, so the DEFAULT-marked
            // task yields none for a tenancy.
            assertThat(results).containsExactlyInAnyOrder("COMPLETED null", "FAILED boom");
            // "tenant acme" shows the tenant reached the task's thread; no "default" entry shows
            // DefaultTask did not run.
            assertThat(RUNS).containsExactly("tenant acme");
            ThreadPoolTaskExecutor invokingExecutor = context.getBean("tenantCallbackExecutor", ThreadPoolTaskExecutor.class);
            // Submitting straight to the underlying ThreadPoolExecutor skips the tenant wrapping.
            // A null result means no tenant was left on that pool's thread.
            assertThat(invokingExecutor.getThreadPoolExecutor().submit(TenantHolder::get).get()).isNull();
        }
    }

    @Configuration
    @EnableAsync
    static class Service {

        @Bean
        TenantThreadPoolTaskExecutor tenantCallbackExecutor() {
            return tenantExecutor();
        }

        @Bean
        TenantThreadPoolTaskExecutor tenantTaskCallbackExecutor() {
            return tenantExecutor();
        }

        @Bean
        AsyncTenancyInvoker<ServiceTask> invoker() {
            return new ServiceTaskTenancyInvoker<>(ServiceTask.class, new ServiceTaskExecutor<>());
        }

        @Bean
        ServiceTask tenantTask() {
            return () -> RUNS.add("tenant " + TenantHolder.get());
        }

        @Bean
        ServiceTask failingTask() {
            return () -> {
                throw new IllegalStateException("boom");
            };
        }

        @Bean
        ServiceTask defaultTask() {
            return new DefaultTask();
        }

        private static TenantThreadPoolTaskExecutor tenantExecutor() {
            ThreadPoolTaskExecutor delegate = new ThreadPoolTaskExecutor();
            // The pool exists only after initialize(); without it, both the invoker and
            // getThreadPoolExecutor() fail.
            delegate.initialize();
            return new TenantThreadPoolTaskExecutor(delegate);
        }
    }

    @BootstrapConfigurer(mode = BootstrapConfigurer.ProviderMode.DEFAULT)
    static class DefaultTask implements ServiceTask {

        @Override
        public void execute() {
            RUNS.add("default " + TenantHolder.get());
        }
    }
}
