/*
 * Starts a Spring Boot service, then runs the service's tasks for each plain command-line argument
 * as a tenancy id and prints each task's state. The configuration registers two tenant-wrapping
 * pools, an invoker over ServiceTask beans, an unmarked task and one marked for DEFAULT mode.
 * Results are read by blocking, so tenants are handled one after another.
 */
package com.ralnoro.tenant.example;

import com.ralnoro.commons.context.tenancy.TenantHolder;
import com.ralnoro.commons.service.bootstrap.ServiceTaskExecutor;
import com.ralnoro.commons.service.bootstrap.ServiceTaskResult;
import com.ralnoro.commons.service.bootstrap.support.BootstrapConfigurer;
import com.ralnoro.commons.service.bootstrap.support.ServiceTask;
import com.ralnoro.tenant.integration.async.TenantThreadPoolTaskExecutor;
import com.ralnoro.tenant.integration.bootstrap.AsyncTenancyInvoker;
import com.ralnoro.tenant.integration.bootstrap.ServiceTaskTenancyInvoker;
import com.ralnoro.tenant.representations.ServiceTenancy;

import java.util.concurrent.Future;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * A service that uses the library: runs its bootstrap tasks for each tenancy named on the command line.
 */
@SpringBootApplication
@EnableAsync
public class TenantExample {

    /**
     * Each executor bean gets a pool of its own from tenantExecutor().
     * ServiceTaskTenancyInvokerTest looks one up by the name tenantCallbackExecutor, so changing
     * these names affects that lookup.
     */
    @Bean
    public TenantThreadPoolTaskExecutor tenantCallbackExecutor() {
        return tenantExecutor();
    }

    @Bean
    public TenantThreadPoolTaskExecutor tenantTaskCallbackExecutor() {
        return tenantExecutor();
    }

    @Bean
    public AsyncTenancyInvoker<ServiceTask> serviceTaskTenancyInvoker() {
        return new ServiceTaskTenancyInvoker<>(ServiceTask.class, new ServiceTaskExecutor<>());
    }

    @Bean
    public ServiceTask tenantTask() {
        // Prints the tenant of whichever thread runs it. With the same beans, the invoker test
        // expects only this unmarked task, not the DEFAULT one, to run for a tenancy.
        return () -> System.out.println("Tenant task runs for tenant '" + TenantHolder.get() + "'");
    }

    @Bean
    public ServiceTask defaultTask() {
        return new DefaultTask();
    }

    public static void main(String[] args) throws Exception {
        try (ConfigurableApplicationContext context = SpringApplication.run(TenantExample.class, args)) {
            AsyncTenancyInvoker<?> invoker = context.getBean(AsyncTenancyInvoker.class);
            for (String tenantId : context.getBean(ApplicationArguments.class).getNonOptionArgs()) {
                ServiceTenancy tenancy = new ServiceTenancy();
                tenancy.setTenantId(tenantId);
                // There are two waits: get() on the invoke result yields the list of per-task
                // futures, and result.get() waits for each task. For the arguments acme globex,
                // every task for acme finishes before globex starts.
                for (Future<ServiceTaskResult> result : invoker.invoke(tenancy).get()) {
                    System.out.println("Task for tenant '" + tenantId + "': " + result.get().getState());
                }
            }
        }
    }

    private static TenantThreadPoolTaskExecutor tenantExecutor() {
        ThreadPoolTaskExecutor delegate = new ThreadPoolTaskExecutor();
        // A ThreadPoolTaskExecutor has no pool until initialize() is called, so submitting work
        // before this call fails.
        delegate.initialize();
        return new TenantThreadPoolTaskExecutor(delegate);
    }

    @BootstrapConfigurer(mode = BootstrapConfigurer.ProviderMode.DEFAULT)
    static class DefaultTask implements ServiceTask {

        @Override
        public void execute() {
            System.out.println("Default task runs for tenant '" + TenantHolder.get() + "'");
        }
    }
}
