/*
 * Sets the executor's pause between script commands to the millisecond count given as the target;
 * the value column is ignored.
 */
package com.zallero.crowdcontrol.webharvest.selenium.commands.flowcontrol;

import com.zallero.crowdcontrol.webharvest.selenium.executor.CommandExecutor;
import com.thoughtworks.selenium.webdriven.SeleneseCommand;

import org.openqa.selenium.WebDriver;

/**
 * setSpeed | ms: the pause before each following command.
 */
public class SetSpeed extends SeleneseCommand<String> {
    private final CommandExecutor commandExecutor;

    public SetSpeed(CommandExecutor commandExecutor) {
        this.commandExecutor = commandExecutor;
    }

    @Override
    protected String handleSeleneseCommand(final WebDriver driver, final String speed, final String value) {
        // Surrounding spaces are trimmed, so " 0 " gives 0; a non-numeric target throws
        // NumberFormatException.
        commandExecutor.setSpeed(Long.parseLong(speed.trim()));
        return "";
    }
}
