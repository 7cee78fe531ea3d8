/*
 * Carries the id of the tenant that tasks are invoked for; it is null until set.
 */
package com.ralnoro.tenant.representations;

/**
 * A tenancy of a service.
 */
public class ServiceTenancy {

    private String tenantId;

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
}
