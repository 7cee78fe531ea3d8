package com.ralnoro.tenant.integration.interceptor;

import com.ralnoro.tenant.config.OpenIdTenantProperties;

import java.io.IOException;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

/**
 * Sends each request through a {@link TenantSwitchingRequestWrapper}, so requests to the logon path
 * get the identity zone header of the current tenant.
 */
public class TenantSwitchingInterceptor implements ClientHttpRequestInterceptor {

    private final OpenIdTenantProperties properties;

    public TenantSwitchingInterceptor(OpenIdTenantProperties properties) {
        this.properties = properties;
    }

    /**
     * As the test shows, a logon request gets the zone mapped to its tenant, or the tenant itself
     * when unmapped; no tenant, __default__ or other paths get no header, and a header the caller
     * set is kept.
     */
    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
            throws IOException {
        return execution.execute(new TenantSwitchingRequestWrapper(request, properties), body);
    }
}
