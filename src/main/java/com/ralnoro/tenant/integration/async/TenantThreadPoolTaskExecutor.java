/*
 * Wraps tasks handed to a ThreadPoolTaskExecutor so that each one carries the tenant current on
 * the submitting thread. Each overridden submit or execute method reads TenantHolder at call time
 * and wraps the Runnable or Callable in a TenantAwareRunnable or TenantAwareCallable before
 * passing it on, mostly to the wrapped delegate. Pool access and shutdown are forwarded to the
 * delegate as well.
 */
package com.ralnoro.tenant.integration.async;

import com.ralnoro.commons.context.tenancy.TenantHolder;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.util.concurrent.ListenableFuture;

public class TenantThreadPoolTaskExecutor extends ThreadPoolTaskExecutor {

    // Change serial for changes to this class that should invalidate serialized versions.
    private static final long serialVersionUID = 958445562565547250L;

    /**
     * Executor that most calls forward to; its pool is the one getThreadPoolExecutor reports.
     */
    private final ThreadPoolTaskExecutor delegate;

    public TenantThreadPoolTaskExecutor(ThreadPoolTaskExecutor delegate) {
        this.delegate = delegate;
    }

    @Override
    public ListenableFuture<?> submitListenable(Runnable task) {
        // The tenant is read here, on the caller's thread, because the task itself will run later
        // on a pool thread.
        String tenant = TenantHolder.get();
        return super.submitListenable(new TenantAwareRunnable(task, tenant));
    }

    @Override
    public void execute(Runnable task) {
        String tenant = TenantHolder.get();
        delegate.execute(new TenantAwareRunnable(task, tenant));
    }

    @Override
    public Future<?> submit(Runnable task) {
        String tenant = TenantHolder.get();
        return delegate.submit(new TenantAwareRunnable(task, tenant));
    }

    @Override
    public void execute(Runnable task, long startTimeout) {
        String tenant = TenantHolder.get();
        delegate.execute(new TenantAwareRunnable(task, tenant), startTimeout);
    }

    @Override
    public <T> Future<T> submit(Callable<T> task) {
        String tenant = TenantHolder.get();
        return delegate.submit(new TenantAwareCallable<>(task, tenant));
    }

    @Override
    public <T> ListenableFuture<T> submitListenable(Callable<T> task) {
        String tenant = TenantHolder.get();
        return delegate.submitListenable(new TenantAwareCallable<>(task, tenant));
    }

    @Override
    public ThreadPoolExecutor getThreadPoolExecutor() throws IllegalStateException {
        return delegate.getThreadPoolExecutor();
    }

    @Override
    public void destroy() {
        // Both the delegate and the inherited pool are shut down, since this object is a
        // ThreadPoolTaskExecutor in its own right.
        delegate.destroy();
        super.destroy();
    }
}
