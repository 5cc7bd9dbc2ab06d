/*
 * Base for sources of a level manager, default appender and logs keeper; each accessor throws
 * UnsupportedOperationException unless a subclass overrides it.
 */
package com.dorsadex.rpa.jvmagent.logging;

public abstract class LoggingContext {

    public LogLevelManager getLevelManager() {
        throw new UnsupportedOperationException();
    }

    public Appender getDefaultAppender() {
        throw new UnsupportedOperationException();
    }

    public LogsKeeper getLogsKeeper() {
        throw new UnsupportedOperationException();
    }

}
