/*
 * Marks a row that GoToLabel.jump finds by scanning for its name and target; running the row
 * itself has no effect and yields an empty result.
 */
package com.zallero.crowdcontrol.webharvest.selenium.commands.flowcontrol;

import com.thoughtworks.selenium.webdriven.SeleneseCommand;

import org.openqa.selenium.WebDriver;

/**
 * label | name: a jump target; does nothing itself.
 */
public class Label extends SeleneseCommand<String> {
    @Override
    protected String handleSeleneseCommand(final WebDriver driver, final String label, final String value) {
        return "";
    }
}
