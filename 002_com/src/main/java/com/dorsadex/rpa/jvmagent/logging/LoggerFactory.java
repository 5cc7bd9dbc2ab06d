/*
 * Holds one shared context; each getLogger call returns a new logger bound to the same level
 * manager and appender.
 */
package com.dorsadex.rpa.jvmagent.logging;

public final class LoggerFactory {
    private static final LoggingContext CONTEXT = new KeepingLogsContext();

    public static Logger getLogger() {
        return new NarrowLogger(CONTEXT.getLevelManager(), CONTEXT.getDefaultAppender());
    }

    public static LoggingContext getContext() {
        return CONTEXT;
    }

    private LoggerFactory() {
    }
}
