// Stand-in for the maker's commons library: holds the current thread's tenant.
package com.ralnoro.commons.context.tenancy;

/**
 * Holds the tenant of the current thread.
 */
public final class TenantHolder {

    private static final ThreadLocal<String> TENANT = new ThreadLocal<>();

    private TenantHolder() {
    }

    public static String get() {
        return TENANT.get();
    }

    public static void set(String tenant) {
        TENANT.set(tenant);
    }

    public static void clear() {
        TENANT.remove();
    }
}
