/*
 * Logger that forwards every level query and level change to one level manager and sends each
 * enabled message to one appender. Each logging method checks its level first, so when that level
 * is disabled no message is built, formatted or stamped with caller data. Loggers from
 * LoggerFactory share one manager, so setting the level on any of them changes it for all.
 */
package com.dorsadex.rpa.jvmagent.logging;

import com.dorsadex.rpa.jvmagent.util.Assert;

final class NarrowLogger implements Logger {

    private final Appender appender;
    private final LogLevelManager levelManager;

    /**
     * Both collaborators must be non-null; the appender is checked before the level manager.
     */
    NarrowLogger(LogLevelManager levelManager, Appender appender) {
        this.appender = Assert.notNull(appender);
        this.levelManager = Assert.notNull(levelManager);
    }

    @Override
    public LogLevel getLogLevel() {
        return levelManager.getLogLevel();
    }

    @Override
    public void setLogLevel(LogLevel level) {
        levelManager.setLogLevel(level);
    }

    @Override
    public boolean isTraceEnabled() {
        return levelManager.isTraceEnabled();
    }

    @Override
    public boolean isDebugEnabled() {
        return levelManager.isDebugEnabled();
    }

    @Override
    public boolean isInfoEnabled() {
        return levelManager.isInfoEnabled();
    }

    @Override
    public boolean isWarnEnabled() {
        return levelManager.isWarnEnabled();
    }

    @Override
    public boolean isErrorEnabled() {
        return levelManager.isErrorEnabled();
    }

    @Override
    public void trace(String msg) {
        if (isTraceEnabled()) {
            // The message is built inside this logging package, so the caller data skips this
            // frame and points at the code that called trace.
            appender.append(new LogMessage(LogLevel.TRACE, msg));
        }
    }

    @Override
    public void trace(String format, Object... arguments) {
        if (isTraceEnabled()) {
            // Formatting runs only after the level check; an exception from formatting, such as
            // too few arguments for the placeholders, reaches the caller.
            appender.append(new LogMessage(LogLevel.TRACE, MessageFormatter.format(format, arguments)));
        }
    }

    @Override
    public void debug(String msg) {
        if (isDebugEnabled()) {
            appender.append(new LogMessage(LogLevel.DEBUG, msg));
        }
    }

    @Override
    public void debug(String format, Object... arguments) {
        if (isDebugEnabled()) {
            appender.append(new LogMessage(LogLevel.DEBUG, MessageFormatter.format(format, arguments)));
        }
    }

    @Override
    public void info(String msg) {
        if (isInfoEnabled()) {
            appender.append(new LogMessage(LogLevel.INFO, msg));
        }
    }

    @Override
    public void info(String format, Object... arguments) {
        if (isInfoEnabled()) {
            appender.append(new LogMessage(LogLevel.INFO, MessageFormatter.format(format, arguments)));
        }
    }

    @Override
    public void warn(String msg) {
        if (isWarnEnabled()) {
            appender.append(new LogMessage(LogLevel.WARN, msg));
        }
    }

    @Override
    public void warn(String format, Object... arguments) {
        if (isWarnEnabled()) {
            appender.append(new LogMessage(LogLevel.WARN, MessageFormatter.format(format, arguments)));
        }
    }

    @Override
    public void error(String msg) {
        if (isErrorEnabled()) {
            // Error is gated like every other level; whether it can be switched off depends on the
            // level manager.
            appender.append(new LogMessage(LogLevel.ERROR, msg));
        }
    }

    @Override
    public void error(String format, Object... arguments) {
        if (isErrorEnabled()) {
            appender.append(new LogMessage(LogLevel.ERROR, MessageFormatter.format(format, arguments)));
        }
    }
}
