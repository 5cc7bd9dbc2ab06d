/*
 * A static holder of command-name constants; the private constructor keeps it from being
 * instantiated.
 */
package com.zallero.crowdcontrol.webharvest.selenium.commands;

/**
 * Names of Selenium-IDE commands.
 */
public final class SeleniumCommandConstants {

    /**
     * Commands that load a page; the stored variables are kept around them.
     */
    public static final String[] AFFECT_URL_COMMANDS = {"open", "clickAndWait", "selectAndWait", "submit", "submitAndWait",
            "goBack", "goBackAndWait", "refresh", "refreshAndWait"};

    private SeleniumCommandConstants() {
    }
}
