/*
 * Sends a Selenium-IDE while loop back to its head. The executor keeps a map from each endWhile's
 * command index to the index of its while, and this handler moves the executor's current index so
 * that the while runs again and re-checks its condition.
 */
package com.zallero.crowdcontrol.webharvest.selenium.commands.flowcontrol;

import com.zallero.crowdcontrol.webharvest.selenium.executor.CommandExecutor;
import com.thoughtworks.selenium.webdriven.SeleneseCommand;

import org.openqa.selenium.WebDriver;

/**
 * endWhile: goes back to its while command, which checks the condition again.
 */
public class EndWhile extends SeleneseCommand<String> {
    private final CommandExecutor commandExecutor;

    public EndWhile(CommandExecutor commandExecutor) {
        this.commandExecutor = commandExecutor;
    }

    @Override
    protected String handleSeleneseCommand(final WebDriver driver, final String target, final String value) {
        // Looks up this command's own position. For example, a while at 5 and an endWhile at 7
        // give the entry 7 -> 5, so the index is set to 4.
        Integer whileIndex = commandExecutor.getLinkEndWhileToWhile().get(commandExecutor.getCurrentCommandIndex());
        // The run loop adds one, so the while command runs next.
        commandExecutor.setCurrentCommandIndex(whileIndex - 1);
        return "";
    }
}
