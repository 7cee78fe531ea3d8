/*
 * Boots a full auto-configured application twice, once with tenancy.enabled=true and once with no
 * arguments. It checks that an @Async method sees the caller's tenant only when the flag is on.
 */
package com.ralnoro.tenant.integration.async;

import static org.assertj.core.api.Assertions.assertThat;

import com.ralnoro.commons.context.tenancy.TenantHolder;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.EnableAsync;

class TenantAsyncAutoConfigurationTest {

    @Test
    void asyncWorkSeesTheCallersTenantOnlyWhenTenancyIsEnabled() throws Exception {
        assertThat(tenantSeenByAsyncWork("--tenancy.enabled=true")).isEqualTo("acme");
        assertThat(tenantSeenByAsyncWork()).isNull();
    }

    private String tenantSeenByAsyncWork(String... args) throws Exception {
        try (ConfigurableApplicationContext context = new SpringApplicationBuilder(AsyncApplication.class).run(args)) {
            // The expected aspect count is args.length, so one enabling argument expects one
            // aspect and none expects zero; any other argument would break this.
            assertThat(context.getBeansOfType(TenantAsyncAspect.class)).hasSize(args.length);
            // The tenant is set only after startup, on the test thread. The finally block clears
            // it so later tests on this thread start without a tenant.
            TenantHolder.set("acme");
            return context.getBean(TenantReader.class).tenant().get(5, TimeUnit.SECONDS);
        } finally {
            TenantHolder.clear();
        }
    }

    @Configuration
    @EnableAutoConfiguration
    @EnableAsync
    static class AsyncApplication {

        @Bean
        TenantReader tenantReader() {
            return new TenantReader();
        }
    }

    static class TenantReader {

        @Async
        public CompletableFuture<String> tenant() {
            // Reads the tenant on the pool thread running this @Async call, not on the caller's
            // thread.
            return CompletableFuture.completedFuture(TenantHolder.get());
        }
    }
}
