package com.dorsadex.rpa.helpers.utils;

import com.dorsadex.rpa.driver.DesktopDriver;
import com.dorsadex.rpa.driver.Driver;

/**
 * The drivers and wait settings a script runs with; the host hands them in.
 */
public class DriverContext {

    private Driver driver;
    private DesktopDriver desktopDriver;
    private long fluentWaitTimeout;
    private long fluentWaitPollingInterval;

    public DriverContext() {
    }

    public DriverContext(Driver driver, DesktopDriver desktopDriver) {
        this.driver = driver;
        this.desktopDriver = desktopDriver;
    }

    public Driver getDriver() {
        return driver;
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
    }

    public DesktopDriver getDesktopDriver() {
        return desktopDriver;
    }

    public void setDesktopDriver(DesktopDriver desktopDriver) {
        this.desktopDriver = desktopDriver;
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
