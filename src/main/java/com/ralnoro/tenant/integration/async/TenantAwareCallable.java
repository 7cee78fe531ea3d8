package com.ralnoro.tenant.integration.async;

import com.ralnoro.commons.context.tenancy.TenantHolder;

import java.util.concurrent.Callable;

/**
 * Calls a task with the given tenant set, and clears it afterwards.
 *
 * @param <T> the task's result type.
 */
public class TenantAwareCallable<T> implements Callable<T> {

    private final Callable<T> task;
    private final String tenant;

    public TenantAwareCallable(Callable<T> task, String tenant) {
        this.task = task;
        this.tenant = tenant;
    }

    @Override
    public T call() throws Exception {
        try {
            TenantHolder.set(tenant);
            return task.call();
        } finally {
            // Clears rather than restores, so if the task runs on the submitting thread, that
            // thread loses its tenant too.
            TenantHolder.clear();
        }
    }
}
