/*
 * Stores "true" or "false" under the variable named by the value, depending on whether the target
 * string occurs in the page source.
 */
package com.zallero.crowdcontrol.webharvest.selenium.commands.flowcontrol;

import com.zallero.crowdcontrol.webharvest.selenium.commands.CommandExecutorUtils;
import com.thoughtworks.selenium.webdriven.SeleneseCommand;

import org.openqa.selenium.WebDriver;

public class StoreTextPresent extends SeleneseCommand<String> {
    @Override
    protected String handleSeleneseCommand(final WebDriver driver, final String textContent, final String variableName) {

        // This is a plain substring test on the raw source, so text inside tags or attributes
        // counts as present, not only visible text.
        boolean isTextPresent = driver.getPageSource().contains(textContent);
        CommandExecutorUtils.executeScript(driver, CommandExecutorUtils.getDoStoreScript(String.valueOf(isTextPresent), variableName));

        return "";
    }
}
