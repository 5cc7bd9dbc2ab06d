/*
 * Reads the visible text of the first element matching the XPath target and stores it in the
 * page's stored variables under the name given as the value. It returns an empty string.
 */
package com.zallero.crowdcontrol.webharvest.selenium.commands.flowcontrol;

import com.zallero.crowdcontrol.webharvest.selenium.commands.CommandExecutorUtils;
import com.thoughtworks.selenium.webdriven.SeleneseCommand;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;

public class StoreText extends SeleneseCommand<String> {
    @Override
    protected String handleSeleneseCommand(final WebDriver driver, final String xpath, final String variableName) {

        // findElement throws NoSuchElementException when nothing matches, so a missing element
        // fails the command instead of storing empty text.
        String text = driver.findElement(new By.ByXPath(xpath)).getText();
        String script = CommandExecutorUtils.getDoStoreTextScript(text, variableName);
        CommandExecutorUtils.executeScript(driver, script);

        return "";
    }
}
