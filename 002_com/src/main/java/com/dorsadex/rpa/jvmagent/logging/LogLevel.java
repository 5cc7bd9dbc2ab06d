package com.dorsadex.rpa.jvmagent.logging;

/**
 * Levels that loggers are set to and messages are tagged with.
 */
public enum LogLevel {
    // From more detailed to less detailed
    TRACE,
    DEBUG,
    INFO,
    WARN,
    ERROR
}
