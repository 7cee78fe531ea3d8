// Stand-in for the maker's commons library: matches when tenancy.enabled is true.
package com.ralnoro.commons.context.tenancy;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * Matches when the property {@code tenancy.enabled} is {@code true}; false when unset.
 */
public class TenancyEnabledCondition implements Condition {

    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        return context.getEnvironment().getProperty("tenancy.enabled", Boolean.class, false);
    }
}
