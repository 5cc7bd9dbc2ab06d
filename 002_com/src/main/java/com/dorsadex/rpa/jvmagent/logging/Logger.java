/*
 * Logger with two methods per level, one for a plain message and one for a format string with
 * arguments, plus the level queries and the setter it inherits.
 */
package com.dorsadex.rpa.jvmagent.logging;

public interface Logger extends LogLevelManager {

    void trace(String msg);

    void trace(String format, Object... arguments);

    void debug(String msg);

    void debug(String format, Object... arguments);

    void info(String msg);

    void info(String format, Object... arguments);

    void warn(String msg);

    void warn(String format, Object... arguments);

    void error(String msg);

    void error(String format, Object... arguments);
}
