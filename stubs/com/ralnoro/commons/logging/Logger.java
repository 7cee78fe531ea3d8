// Stand-in for the maker's commons library: a logger that hands on to SLF4J.
package com.ralnoro.commons.logging;

/**
 * A logger that hands each call on to SLF4J.
 */
public class Logger {

    private final org.slf4j.Logger delegate;

    Logger(org.slf4j.Logger delegate) {
        this.delegate = delegate;
    }

    public boolean isDebugEnabled() {
        return delegate.isDebugEnabled();
    }

    public void debug(String format, Object... args) {
        delegate.debug(format, args);
    }

    public void warn(String format, Object... args) {
        delegate.warn(format, args);
    }
}
