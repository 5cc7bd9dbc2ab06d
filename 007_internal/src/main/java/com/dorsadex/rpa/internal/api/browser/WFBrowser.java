/*
 * Each constant is a lambda that supplies only browserName, so every other Browser method keeps
 * its default.
 */
package com.dorsadex.rpa.internal.api.browser;

import org.openqa.selenium.remote.Browser;

/**
 * Browser names of the drivers that are not Selenium's own.
 */
public interface WFBrowser extends Browser {

    WFBrowser DESKTOP = () -> "desktop";

    WFBrowser UNIVERSAL = () -> "universal";
}
