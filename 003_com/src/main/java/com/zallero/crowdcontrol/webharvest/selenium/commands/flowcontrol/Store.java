/*
 * Stores a literal value under a variable name by running, in the page, a script built by
 * getDoStoreScript. The variable therefore lives in the browser rather than in Java, next to the
 * ones that storeEval writes.
 */
package com.zallero.crowdcontrol.webharvest.selenium.commands.flowcontrol;

import com.zallero.crowdcontrol.webharvest.selenium.commands.CommandExecutorUtils;
import com.thoughtworks.selenium.webdriven.SeleneseCommand;

import org.openqa.selenium.WebDriver;

/**
 * store | value | variable: keeps the value among the stored variables.
 */
public class Store extends SeleneseCommand<String> {
    @Override
    protected String handleSeleneseCommand(final WebDriver driver, final String value, final String variableName) {
        CommandExecutorUtils.executeScript(driver, CommandExecutorUtils.getDoStoreScript(value, variableName));
        return "";
    }
}
