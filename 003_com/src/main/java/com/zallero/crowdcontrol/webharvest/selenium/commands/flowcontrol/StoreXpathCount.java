/*
 * Counts the elements matching the XPath target and stores that count as a decimal string under
 * the variable named by the value.
 */
package com.zallero.crowdcontrol.webharvest.selenium.commands.flowcontrol;

import com.zallero.crowdcontrol.webharvest.selenium.commands.CommandExecutorUtils;
import com.thoughtworks.selenium.webdriven.SeleneseCommand;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;

public class StoreXpathCount extends SeleneseCommand<String> {
    @Override
    protected String handleSeleneseCommand(final WebDriver driver, final String xpath, final String variableName) {
        // findElements returns an empty list when nothing matches, so the stored value becomes "0"
        // instead of an error.
        CommandExecutorUtils.executeScript(driver, CommandExecutorUtils.getDoStoreScript(String.valueOf(driver.findElements(By.xpath(xpath)).size()), variableName));

        return "";
    }
}
