/*
 * Context whose default appender and logs keeper are one buffer of at most 10000 messages, so
 * anything logged through it can be retrieved later; levels come from a GlobalLogLevelManager.
 */
package com.dorsadex.rpa.jvmagent.logging;

final class KeepingLogsContext extends LoggingContext {

    private static final int CAPACITY = 10000;

    private final LogLevelManager levelManager = new GlobalLogLevelManager();
    private final LogsKeepingAppender logsKeepingAppender = new LogsKeepingAppender(CAPACITY);

    @Override
    public Appender getDefaultAppender() {
        return logsKeepingAppender;
    }

    @Override
    public LogLevelManager getLevelManager() {
        return levelManager;
    }

    @Override
    public LogsKeeper getLogsKeeper() {
        return logsKeepingAppender;
    }
}
