/*
 * Submits work to a tenant-wrapping executor through each execute and submit variant while the
 * test thread's tenant is acme. It then checks that every task saw acme on its pool thread.
 */
package com.ralnoro.tenant.integration.async;

import static org.assertj.core.api.Assertions.assertThat;

import com.ralnoro.commons.context.tenancy.TenantHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

class TenantThreadPoolTaskExecutorTest {

    /**
     * Holds one future per submission: recorder futures for the Runnable paths, and returned
     * futures for the Callable paths.
     */
    private final List<Future<String>> seen = new ArrayList<>();

    @Test
    void everyPathRunsTheTaskWithTheSubmittingThreadsTenant() throws Exception {
        ThreadPoolTaskExecutor delegate = new ThreadPoolTaskExecutor();
        delegate.initialize();
        TenantThreadPoolTaskExecutor executor = new TenantThreadPoolTaskExecutor(delegate);
        // The method reference is evaluated when the task runs, so it returns the pool thread's
        // tenant.
        Callable<String> tenant = TenantHolder::get;
        TenantHolder.set("acme");
        try {
            executor.execute(recorder());
            executor.execute(recorder(), 1000);
            executor.submit(recorder());
            executor.submitListenable(recorder());
            seen.add(executor.submit(tenant));
            seen.add(executor.submitListenable(tenant));
        } finally {
            // Clearing only touches the test thread; pool threads still have to get acme from the
            // wrapper.
            TenantHolder.clear();
        }
        for (Future<String> future : seen) {
            assertThat(future.get(5, TimeUnit.SECONDS)).isEqualTo("acme");
        }
        executor.destroy();
    }

    /**
     * A Runnable returns nothing, so each recorder completes its own future with the tenant it
     * saw. The Future returned by submit(recorder()) is ignored for that reason.
     */
    private Runnable recorder() {
        CompletableFuture<String> future = new CompletableFuture<>();
        seen.add(future);
        return () -> future.complete(TenantHolder.get());
    }
}
