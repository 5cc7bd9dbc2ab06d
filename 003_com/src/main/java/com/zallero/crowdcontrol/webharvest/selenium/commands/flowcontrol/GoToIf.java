/*
 * Makes a conditional jump in Selenium-IDE scripts. CommandExecutorUtils evaluates the expression
 * in the browser, and only a true result moves the shared executor's position to the named label
 * through GoToLabel.jump.
 */
package com.zallero.crowdcontrol.webharvest.selenium.commands.flowcontrol;

import com.zallero.crowdcontrol.webharvest.selenium.commands.CommandExecutorUtils;
import com.zallero.crowdcontrol.webharvest.selenium.executor.CommandExecutor;
import com.thoughtworks.selenium.webdriven.SeleneseCommand;

import org.openqa.selenium.WebDriver;

/**
 * gotoIf | expression | label: jumps to the label when the expression is true.
 */
public class GoToIf extends SeleneseCommand<String> {
    private final CommandExecutor commandExecutor;

    public GoToIf(CommandExecutor commandExecutor) {
        this.commandExecutor = commandExecutor;
    }

    @Override
    protected String handleSeleneseCommand(final WebDriver driver, final String expression, final String label) {
        // A false result leaves the current index alone, so the next row runs as usual.
        if (CommandExecutorUtils.executeIfStatement(driver, expression)) {
            // Shares the label search with gotolabel, so an unknown label fails here the same way
            // it does there.
            GoToLabel.jump(commandExecutor, label);
        }
        return "";
    }
}
