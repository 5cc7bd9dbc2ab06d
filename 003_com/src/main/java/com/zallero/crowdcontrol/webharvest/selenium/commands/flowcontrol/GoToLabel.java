/*
 * Makes an unconditional jump. It searches the executor's parsed command list for a row named
 * label whose target equals the given name, then sets the executor's current index to that row.
 * GoToIf reuses the static search, so both commands match labels the same way.
 */
package com.zallero.crowdcontrol.webharvest.selenium.commands.flowcontrol;

import com.zallero.crowdcontrol.webharvest.selenium.executor.CommandExecutor;
import com.zallero.crowdcontrol.webharvest.selenium.parser.html.Command;
import com.thoughtworks.selenium.SeleniumException;
import com.thoughtworks.selenium.webdriven.SeleneseCommand;

import java.util.List;

import org.openqa.selenium.WebDriver;

/**
 * gotolabel | name: continues after the label command of that name.
 */
public class GoToLabel extends SeleneseCommand<String> {
    private final CommandExecutor commandExecutor;

    public GoToLabel(CommandExecutor commandExecutor) {
        this.commandExecutor = commandExecutor;
    }

    @Override
    protected String handleSeleneseCommand(final WebDriver driver, final String label, final String value) {
        jump(commandExecutor, label);
        return "";
    }

    /**
     * Scans from the first row and stops at the first match, so with duplicate labels the earliest
     * one wins. Both the name label and the target are compared case-sensitively.
     */
    static void jump(final CommandExecutor commandExecutor, final String label) {
        List<Command> commands = commandExecutor.getCommands();
        for (int i = 0; i < commands.size(); i++) {
            Command command = commands.get(i);
            if ("label".equals(command.getName()) && label.equals(command.getTarget())) {
                // The run loop adds one, so the command after the label runs next.
                commandExecutor.setCurrentCommandIndex(i);
                return;
            }
        }
        // When no row matches, the command aborts instead of leaving the position unchanged.
        throw new SeleniumException("Label not found: " + label);
    }
}
