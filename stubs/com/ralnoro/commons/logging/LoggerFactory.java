// Stand-in for the maker's commons library: hands out loggers backed by SLF4J.
package com.ralnoro.commons.logging;

/**
 * Creates {@link Logger}s.
 */
public final class LoggerFactory {

    private LoggerFactory() {
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(org.slf4j.LoggerFactory.getLogger(clazz));
    }
}
