/*
 * Static entry points that run script source: Groovy goes to the desktop driver, and JavaScript
 * with its arguments goes to the current driver. Both drivers are fetched from the thread's driver
 * context on each call.
 */
package com.dorsadex.rpa.helpers;

import com.dorsadex.rpa.helpers.utils.ApiUtils;

/**
 * Runs scripts: Groovy on the desktop driver, JavaScript on the current driver.
 */
public class Script {

    private Script() {
    }

    public static Object executeGroovyScript(final String script) {
        return ApiUtils.desktopDriver().executeScript(script, "GROOVY");
    }

    public static Object executeJavaScript(final String script, final Object... args) {
        return ApiUtils.driver().executeScript(script, args);
    }
}
