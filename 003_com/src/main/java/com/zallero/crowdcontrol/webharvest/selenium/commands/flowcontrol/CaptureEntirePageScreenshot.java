/*
 * Handles the screenshot command: the target becomes the snapshot name, and the screenshot is
 * stored as a base64 string in the executor's snapshot map.
 */
package com.zallero.crowdcontrol.webharvest.selenium.commands.flowcontrol;

import com.zallero.crowdcontrol.webharvest.selenium.executor.CommandExecutor;
import com.thoughtworks.selenium.webdriven.SeleneseCommand;

import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;

/**
 * captureEntirePageScreenshot | name: keeps a base64 PNG of the page among the snapshots.
 */
public class CaptureEntirePageScreenshot extends SeleneseCommand<String> {
    private final CommandExecutor commandExecutor;

    public CaptureEntirePageScreenshot(CommandExecutor commandExecutor) {
        this.commandExecutor = commandExecutor;
    }

    @Override
    protected String handleSeleneseCommand(final WebDriver driver, final String name, final String value) {
        // The driver must implement TakesScreenshot, or the cast throws ClassCastException before
        // anything is stored.
        commandExecutor.getSnapshots().put(name, ((TakesScreenshot) driver).getScreenshotAs(OutputType.BASE64));
        // The command returns an empty result, so the image can only be reached through the
        // snapshot map.
        return "";
    }
}
