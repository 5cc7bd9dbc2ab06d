package com.dorsadex.rpa.internal.util;

import ch.qos.logback.core.ConsoleAppender;

import org.fusesource.jansi.AnsiConsole;

/**
 * Console appender that installs the Jansi ANSI console while it is running.
 */
public class AnsiConsoleAppender extends ConsoleAppender {
    @Override
    public void start() {
        AnsiConsole.systemInstall();
        super.start();
    }

    @Override
    public void stop() {
        super.stop();
        AnsiConsole.systemUninstall();
    }
}
