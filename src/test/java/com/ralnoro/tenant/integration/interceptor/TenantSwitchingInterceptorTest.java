/*
 * Sends GET requests through a RestTemplate with the tenant-switching interceptor, against a mock
 * server that checks the tenant header. The cases cover a mapped tenant, an unmapped tenant, the
 * default or no tenant, a non-logon path, and a header the caller already set.
 */
package com.ralnoro.tenant.integration.interceptor;

import static com.ralnoro.tenant.integration.interceptor.TenantSwitchingRequestWrapper.TENANT_HEADER;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.header;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.headerDoesNotExist;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import com.ralnoro.commons.context.tenancy.TenantHolder;
import com.ralnoro.tenant.config.OpenIdTenantProperties;

import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.test.web.client.RequestMatcher;
import org.springframework.web.client.RestTemplate;

class TenantSwitchingInterceptorTest {

    private static final String LOGON = "/SASLogon/oauth/token";

    private final RestTemplate restTemplate = new RestTemplate();
    /**
     * The mock server answers each request, so no network call is made.
     */
    private final MockRestServiceServer server = MockRestServiceServer.bindTo(restTemplate).build();

    TenantSwitchingInterceptorTest() {
        OpenIdTenantProperties properties = new OpenIdTenantProperties();
        // The key is the zone id sent and the value is the tenant name, so tenant acme maps to
        // header zone-7.
        properties.setNames(Map.of("zone-7", "acme"));
        restTemplate.getInterceptors().add(new TenantSwitchingInterceptor(properties));
    }

    @AfterEach
    void clearTenant() {
        TenantHolder.clear();
    }

    @Test
    void logonRequestsGetTheZoneOfTheTenant() {
        send("acme", LOGON, null, header(TENANT_HEADER, "zone-7"));
        // globex has no mapping, so its own name is expected as the header value.
        send("globex", LOGON, null, header(TENANT_HEADER, "globex"));
    }

    @Test
    void defaultTenantNoTenantAndOtherPathsGetNoHeader() {
        // The test expects no header for the __default__ tenant, for no tenant at all, and for any
        // path other than the logon path.
        send("__default__", LOGON, null, headerDoesNotExist(TENANT_HEADER));
        send(null, LOGON, null, headerDoesNotExist(TENANT_HEADER));
        send("acme", "/api/things", null, headerDoesNotExist(TENANT_HEADER));
    }

    @Test
    void theCallersOwnHeaderIsKept() {
        // The interceptor must not overwrite a header the caller set: zone-9 stays even though
        // acme maps to zone-7.
        send("acme", LOGON, "zone-9", header(TENANT_HEADER, "zone-9"));
    }

    private void send(String tenant, String path, String ownZone, RequestMatcher expected) {
        // RestTemplate runs the interceptor on this thread, so the tenant set here is the one it
        // reads.
        TenantHolder.set(tenant);
        server.expect(requestTo("http://localhost" + path)).andExpect(expected).andRespond(withSuccess());
        HttpHeaders headers = new HttpHeaders();
        if (ownZone != null) {
            headers.set(TENANT_HEADER, ownZone);
        }
        restTemplate.exchange("http://localhost" + path, HttpMethod.GET, new HttpEntity<>(headers), String.class);
        // Verifying and resetting after each request lets one test send several requests with
        // different expectations.
        server.verify();
        server.reset();
    }
}
