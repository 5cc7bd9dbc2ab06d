/*
 * Lets a caller set the log level in effect.
 */
package com.dorsadex.rpa.jvmagent.logging;

public interface LogLevelChangeable {
    void setLogLevel(LogLevel level);
}
