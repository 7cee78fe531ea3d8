package com.ralnoro.tenant.integration.interceptor;

import com.ralnoro.commons.context.tenancy.TenantHolder;
import com.ralnoro.tenant.config.OpenIdTenantProperties;

import java.util.Map;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.support.HttpRequestWrapper;

/**
 * <p>A request wrapper for adjusting request headers based on the active tenant
 * name, specifically the 'X-Identity-Zone-Id' header for requests to SASLogon.</p>
 * <p><strong>NOTE:</strong> The header is only added when the request does not
 * already carry it. If the active tenant name matches a configured mapping
 * value, the mapping key is used as the header value instead.</p>
 * <p>For the 'default' tenant a header is not added.</p>
 *
 */
class TenantSwitchingRequestWrapper extends HttpRequestWrapper {
    public static final String TENANT_HEADER = "X-Identity-Zone-Id";
    HttpHeaders httpHeaders;

    /**
     * Creates the wrapper and adds the tenant header where applicable.
     * @param request the request being wrapped
     * @param properties the configured tenant name mappings
     */
    TenantSwitchingRequestWrapper(HttpRequest request, OpenIdTenantProperties properties) {
        super(request);
        // Holds the wrapped request's own header object, so the add below changes the request's
        // headers too.
        httpHeaders = request.getHeaders();
        // Applies only to paths under /SASLogon/, and never overrides a header the caller already
        // set, so an explicit zone id always wins.
        if (request.getURI().getPath().startsWith("/SASLogon/") && !httpHeaders.containsKey(TENANT_HEADER)) {
            String tenant = TenantHolder.get();
            // No tenant at all, like the default tenant, gets no header.
            if (tenant != null && !"__default__".equals(tenant)) {
                // Reverse lookup: a mapping value equal to the tenant selects its key as the
                // header value; the first match in map iteration order wins, otherwise the tenant
                // name is sent unchanged.
                for (Map.Entry<String, String> entry : properties.getNames().entrySet()) {
                    if (tenant.equals(entry.getValue())) {
                        tenant = entry.getKey();
                        break;
                    }
                }
                httpHeaders.add(TENANT_HEADER, tenant);
            }
        }
    }

    @Override
    public HttpHeaders getHeaders() {
        return httpHeaders;
    }

}
