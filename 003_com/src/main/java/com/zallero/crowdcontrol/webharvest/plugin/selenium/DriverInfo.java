/*
 * Pairs a driver type, fixed at construction, with a session id that stays null until set;
 * ApiUtils compares the type against "universal" and "desktop" while ignoring case.
 */
package com.zallero.crowdcontrol.webharvest.plugin.selenium;

/**
 * Describes a driver: its type (a browser name, "universal" or "desktop") and its Selenium session.
 */
public class DriverInfo {

    private final String type;
    private String seleniumSessionId;

    public DriverInfo(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getSeleniumSessionId() {
        return seleniumSessionId;
    }

    public void setSeleniumSessionId(String seleniumSessionId) {
        this.seleniumSessionId = seleniumSessionId;
    }
}
