/*
 * Sink that each built log message is handed to.
 */
package com.dorsadex.rpa.jvmagent.logging;

public interface Appender {

    void append(LogMessage lm);

}
