/*
 * Enum form of Selenium's log type names: value() returns the exact string Selenium uses, so
 * BROWSER gives the string of Selenium's own LogType.BROWSER constant.
 */
package com.dorsadex.rpa.helpers;

/**
 * The kinds of driver logs.
 */
public enum LogType {
    BROWSER(org.openqa.selenium.logging.LogType.BROWSER),
    CLIENT(org.openqa.selenium.logging.LogType.CLIENT),
    DRIVER(org.openqa.selenium.logging.LogType.DRIVER),
    PERFORMANCE(org.openqa.selenium.logging.LogType.PERFORMANCE),
    PROFILER(org.openqa.selenium.logging.LogType.PROFILER),
    SERVER(org.openqa.selenium.logging.LogType.SERVER);

    private final String value;

    LogType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
