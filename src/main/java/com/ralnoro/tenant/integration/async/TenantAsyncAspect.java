package com.ralnoro.tenant.integration.async;

import com.ralnoro.commons.context.tenancy.TenantHolder;

import java.util.concurrent.Callable;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

/**
 * Hands each task given to a task executor bean on with the submitting thread's tenant, so
 * {@code @Async} work runs with the caller's tenant.
 */
@Aspect
public class TenantAsyncAspect {

    /**
     * Matches execute and every submit method, including submitListenable, on any TaskExecutor
     * subtype.
     */
    @Around("execution(* org.springframework.core.task.TaskExecutor+.execute(..))"
            + " || execution(* org.springframework.core.task.TaskExecutor+.submit*(..))")
    public Object wrapTask(ProceedingJoinPoint joinPoint) throws Throwable {
        Object[] args = joinPoint.getArgs();
        // Read on the submitting thread before proceeding, because the task itself runs on another
        // thread; a null tenant is handed on as null.
        String tenant = TenantHolder.get();
        // Only the task argument is wrapped; any further argument, such as a start timeout, passes
        // through unchanged.
        if (args[0] instanceof Runnable) {
            args[0] = new TenantAwareRunnable((Runnable) args[0], tenant);
        } else if (args[0] instanceof Callable) {
            args[0] = new TenantAwareCallable<>((Callable<?>) args[0], tenant);
        }
        return joinPoint.proceed(args);
    }
}
