// Stand-in for the maker's commons library: runs service tasks on an executor.
package com.ralnoro.commons.service.bootstrap;

import com.ralnoro.commons.service.bootstrap.support.ServiceTask;

import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.util.concurrent.ListenableFuture;

/**
 * Runs service tasks on an executor and reports each one's result.
 *
 * @param <T> the type of the service task.
 */
public class ServiceTaskExecutor<T extends ServiceTask> {

    public ListenableFuture<ServiceTaskResult> submitAsynchronously(ThreadPoolTaskExecutor executor, T task) {
        return executor.submitListenable(() -> {
            try {
                task.execute();
                return new ServiceTaskResult(ServiceTaskResult.State.COMPLETED, null);
            } catch (Exception e) {
                return new ServiceTaskResult(ServiceTaskResult.State.FAILED, e.getMessage());
            }
        });
    }
}
