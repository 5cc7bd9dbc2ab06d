/*
 * Holds the two drivers for one script run, fixed at construction, plus a wait timeout and polling
 * interval that can change later. ApiUtils reads the drivers from here and raises its own error
 * when one is null.
 */
package com.dorsadex.rpa.helpers.utils;

import com.dorsadex.rpa.driver.DesktopDriver;
import com.dorsadex.rpa.driver.Driver;

/**
 * The drivers and wait settings a script runs with; the host hands them in.
 */
public class DriverContext {

    private final Driver driver;
    private final DesktopDriver desktopDriver;
    /**
     * Both wait values stay zero until set, and no unit is fixed here.
     */
    private long fluentWaitTimeout;
    private long fluentWaitPollingInterval;

    public DriverContext(Driver driver, DesktopDriver desktopDriver) {
        this.driver = driver;
        this.desktopDriver = desktopDriver;
    }

    public Driver getDriver() {
        return driver;
    }

    public DesktopDriver getDesktopDriver() {
        return desktopDriver;
    }

    public long getFluentWaitTimeout() {
        return fluentWaitTimeout;
    }

    public void setFluentWaitTimeout(long fluentWaitTimeout) {
        this.fluentWaitTimeout = fluentWaitTimeout;
    }

    public long getFluentWaitPollingInterval() {
        return fluentWaitPollingInterval;
    }

    public void setFluentWaitPollingInterval(long fluentWaitPollingInterval) {
        this.fluentWaitPollingInterval = fluentWaitPollingInterval;
    }
}
