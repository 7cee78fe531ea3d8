/*
 * Runs each tenant-aware bean of a given task type for one tenancy and hands back their futures.
 * getCallbacks finds the beans through the ApplicationContext on first use and keeps those that
 * BootstrapConfigurer does not pin to DEFAULT mode, so setApplicationContext must have run before
 * invoke is first called. invoke puts the tenancy's id in TenantHolder, submits each task through
 * the ServiceTaskExecutor onto the qualified pool, attaches logging callbacks and then clears the
 * holder.
 */
package com.ralnoro.tenant.integration.bootstrap;

import com.ralnoro.commons.context.tenancy.TenantHolder;
import com.ralnoro.commons.logging.Logger;
import com.ralnoro.commons.logging.LoggerFactory;
import com.ralnoro.commons.service.bootstrap.ServiceTaskExecutor;
import com.ralnoro.commons.service.bootstrap.ServiceTaskResult;
import com.ralnoro.commons.service.bootstrap.support.BootstrapConfigurer;
import com.ralnoro.commons.service.bootstrap.support.ServiceTask;
import com.ralnoro.tenant.representations.ServiceTenancy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.springframework.aop.support.AopUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.util.concurrent.ListenableFuture;

/**
 * Service tasks invoker for a tenancy.
 *
 * @param <T> the type of the service task.
 */
public class ServiceTaskTenancyInvoker<T extends ServiceTask> implements AsyncTenancyInvoker<T>, ApplicationContextAware {

    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceTaskTenancyInvoker.class);

    private ApplicationContext applicationContext;
    private Class<T> callbackClass;
    /**
     * Null until getCallbacks first runs; after that it holds the cached, filtered list that every
     * later invoke reuses.
     */
    private List<T> callbacks;
    private ServiceTaskExecutor<T> serviceTaskExecutor;

    /**
     * Pool the tasks run on, resolved by bean name; it is separate from the tenantCallbackExecutor
     * named on the interface for invoke itself.
     */
    @Autowired
    @Qualifier("tenantTaskCallbackExecutor")
    private ThreadPoolTaskExecutor taskExecutor;

    /**
     * Creates service tasks invoker for service tasks of the specified type.
     *
     * @param callbackClass the type of the service tasks.
     * @param serviceTaskExecutor the executor to use for execution of tasks.
     */
    public ServiceTaskTenancyInvoker(Class<T> callbackClass, ServiceTaskExecutor<T> serviceTaskExecutor) {
        this.callbackClass = callbackClass;
        this.serviceTaskExecutor = serviceTaskExecutor;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    @Override
    public ListenableFuture<List<Future<ServiceTaskResult>>> invoke(ServiceTenancy serviceTenancy) {

        try {
            // Set before any task is submitted so that work done on this thread during submission
            // sees the tenancy; the finally clears it so a pooled thread does not keep it after
            // returning or throwing.
            TenantHolder.set(serviceTenancy.getTenantId());

            List<Future<ServiceTaskResult>> futures = new ArrayList<>();
            getCallbacks().forEach(callback -> {
                // The class name is resolved only when debug logging is on, and AopUtils gives the
                // target class behind a proxy. The warning paths below resolve the name themselves
                // when this is null.
                String callBackClassNameForDebug = LOGGER.isDebugEnabled() ? AopUtils.getTargetClass(callback).getName() : null;
                LOGGER.debug("Submitting callback '{}' for tenant '{}'", callBackClassNameForDebug, serviceTenancy.getTenantId());
                ListenableFuture<ServiceTaskResult> future = serviceTaskExecutor.submitAsynchronously(taskExecutor, callback);
                // The callback only logs according to the result state; it does not change the
                // future that is added to the list.
                future.addCallback(result -> {
                    if (result.getState() == ServiceTaskResult.State.COMPLETED) {
                        LOGGER.debug("Task '{}' for tenant '{}' completed successfully.", callBackClassNameForDebug, serviceTenancy.getTenantId());
                    } else if (result.getState() == ServiceTaskResult.State.FAILED) {
                        String callbackClassName = null != callBackClassNameForDebug ? callBackClassNameForDebug : AopUtils.getTargetClass(callback).getName();
                        LOGGER.warn("Task '{}' for tenant '{}' failed. {}", callbackClassName, serviceTenancy.getTenantId(), result.getMessage());
                    } else {
                        LOGGER.debug("Task '{}' for tenant '{}' terminated with an unknown cause '{}'.", callBackClassNameForDebug, serviceTenancy.getTenantId(), result.getState());
                    }
                }, ex -> {
                    String callbackClassName = null != callBackClassNameForDebug ? callBackClassNameForDebug : AopUtils.getTargetClass(callback).getName();
                    LOGGER.warn("Task '{}' for tenant '{}' failed unexpectedly. {}", callbackClassName, serviceTenancy.getTenantId(), ex.getMessage());
                });
                futures.add(future);
            });

            // Returned as soon as every task has been submitted, so the inner futures may still be
            // running; with no callbacks the list is empty.
            return new AsyncResult<>(futures);
        } finally {
            TenantHolder.clear();
        }

    }

    protected List<T> getCallbacks() {
        // Built only once, so beans registered after the first call are not picked up.
        if (callbacks == null) {
            Map<String, T> beans = applicationContext.getBeansOfType(callbackClass);
            callbacks = beans.values().stream().filter(e -> isTenantAware(e.getClass())).collect(Collectors.toList());
        }
        return callbacks;
    }

    private boolean isTenantAware(Class<?> clazz) {
        BootstrapConfigurer configurer = AnnotationUtils.findAnnotation(clazz, BootstrapConfigurer.class);
        // Example: with no annotation the result is true, with mode DEFAULT it is false, and with
        // any other mode it is true. findAnnotation also searches superclasses, so an annotation
        // on a superclass of a subclassing proxy still counts.
        return ((configurer == null) || (configurer.mode() != BootstrapConfigurer.ProviderMode.DEFAULT));
    }
}
