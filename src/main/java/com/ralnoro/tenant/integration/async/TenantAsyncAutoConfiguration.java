/*
 * Registers a TenantAsyncAspect bean, but only when TenancyEnabledCondition matches, so nothing
 * here is created for applications running without tenancy.
 */
package com.ralnoro.tenant.integration.async;

import com.ralnoro.commons.context.tenancy.TenancyEnabledCondition;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;

@Configuration
@Conditional(TenancyEnabledCondition.class)
public class TenantAsyncAutoConfiguration
{
    @Bean
    public TenantAsyncAspect tenantAsyncAspect()
    {
        return new TenantAsyncAspect();
    }
}
