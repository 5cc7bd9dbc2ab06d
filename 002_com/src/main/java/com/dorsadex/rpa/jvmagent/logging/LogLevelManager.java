/*
 * Reports the current log level and, for each level, whether messages at it are enabled.
 */
package com.dorsadex.rpa.jvmagent.logging;

public interface LogLevelManager extends LogLevelChangeable {
    LogLevel getLogLevel();

    boolean isTraceEnabled();

    boolean isDebugEnabled();

    boolean isInfoEnabled();

    boolean isWarnEnabled();

    boolean isErrorEnabled();
}
