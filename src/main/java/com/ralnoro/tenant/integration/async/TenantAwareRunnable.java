package com.ralnoro.tenant.integration.async;

import com.ralnoro.commons.context.tenancy.TenantHolder;

/**
 * Runs a task with the given tenant set, and clears it afterwards.
 */
public class TenantAwareRunnable implements Runnable {

    private final Runnable task;
    private final String tenant;

    public TenantAwareRunnable(Runnable task, String tenant) {
        this.task = task;
        this.tenant = tenant;
    }

    @Override
    public void run() {
        try {
            TenantHolder.set(tenant);
            task.run();
        } finally {
            // Clears rather than restores, so a task run on the submitting thread clears that
            // thread's tenant.
            TenantHolder.clear();
        }
    }
}
