/*
 * Prints each message's toString text as one line on standard output.
 */
package com.dorsadex.rpa.jvmagent.logging;

final class ConsoleAppender implements Appender {

    @Override
    public void append(LogMessage msg) {
        System.out.println(msg);
    }
}
