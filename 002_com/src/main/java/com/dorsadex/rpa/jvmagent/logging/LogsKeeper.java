/*
 * Hands back buffered log messages, waiting up to a timeout for any.
 */
package com.dorsadex.rpa.jvmagent.logging;

import java.util.List;

public interface LogsKeeper {
    List<LogMessage> retrieveMessages(long waitMillis) throws InterruptedException;
}
