// Stand-in for the maker's commons library: marks for which mode a bootstrap task is provided.
package com.ralnoro.commons.service.bootstrap.support;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks for which mode a bootstrap task is provided.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BootstrapConfigurer {

    ProviderMode mode();

    enum ProviderMode {
        DEFAULT, TENANT
    }
}
