package com.ralnoro.tenant.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Tenant name mappings: each key is the identity zone id to send, and its value is the tenant name.
 */
public class OpenIdTenantProperties {

    /**
     * Starts empty, so until names are set no zone id maps to any tenant name.
     */
    private Map<String, String> names = new HashMap<>();

    public Map<String, String> getNames() {
        return names;
    }

    public void setNames(Map<String, String> names) {
        this.names = names;
    }
}
