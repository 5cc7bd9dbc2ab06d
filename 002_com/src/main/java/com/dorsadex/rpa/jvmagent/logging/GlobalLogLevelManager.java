package com.dorsadex.rpa.jvmagent.logging;

/**
 * One level for all loggers. A message is appended when its level is at or above the current one
 * in the order TRACE, DEBUG, INFO, WARN, ERROR. Starts at INFO.
 */
final class GlobalLogLevelManager implements LogLevelManager {

    private volatile LogLevel logLevel = LogLevel.INFO;

    @Override
    public LogLevel getLogLevel() {
        return logLevel;
    }

    @Override
    public void setLogLevel(LogLevel level) {
        this.logLevel = level;
    }

    @Override
    public boolean isTraceEnabled() {
        return isEnabled(LogLevel.TRACE);
    }

    @Override
    public boolean isDebugEnabled() {
        return isEnabled(LogLevel.DEBUG);
    }

    @Override
    public boolean isInfoEnabled() {
        return isEnabled(LogLevel.INFO);
    }

    @Override
    public boolean isWarnEnabled() {
        return isEnabled(LogLevel.WARN);
    }

    @Override
    public boolean isErrorEnabled() {
        return isEnabled(LogLevel.ERROR);
    }

    private boolean isEnabled(LogLevel level) {
        return level.compareTo(logLevel) >= 0;
    }
}
