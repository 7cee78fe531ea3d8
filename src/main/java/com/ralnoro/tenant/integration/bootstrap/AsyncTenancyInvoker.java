package com.ralnoro.tenant.integration.bootstrap;

import com.ralnoro.commons.service.bootstrap.ServiceTaskResult;
import com.ralnoro.commons.service.bootstrap.support.ServiceTask;
import com.ralnoro.tenant.representations.ServiceTenancy;

import java.util.List;
import java.util.concurrent.Future;

import org.springframework.scheduling.annotation.Async;
import org.springframework.util.concurrent.ListenableFuture;

/**
 * An interface for a async service that invokes service tasks for a tenancy.
 * Implements can make the invoke() method @Async async for parallel execution of invocations.
 *
 * @param <T> the tenant-aware service task type of the implementation.
 */
public interface AsyncTenancyInvoker<T extends ServiceTask> {

    /**
     * Invokes the service tasks for specified tenancy.
     *
     * @param serviceTenancy the tenancy.
     */
    @Async("tenantCallbackExecutor")
    ListenableFuture<List<Future<ServiceTaskResult>>> invoke(ServiceTenancy serviceTenancy);
}
