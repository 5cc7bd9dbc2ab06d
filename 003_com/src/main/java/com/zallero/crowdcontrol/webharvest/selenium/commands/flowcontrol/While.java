package com.zallero.crowdcontrol.webharvest.selenium.commands.flowcontrol;

import com.zallero.crowdcontrol.webharvest.selenium.commands.CommandExecutorUtils;
import com.zallero.crowdcontrol.webharvest.selenium.executor.CommandExecutor;
import com.thoughtworks.selenium.webdriven.SeleneseCommand;

import org.openqa.selenium.WebDriver;

/**
 * Evaluates the loop condition and jumps to the matching endWhile when it is false.
 */
public class While extends SeleneseCommand<String> {
	private final CommandExecutor commandExecutor;

	public While(CommandExecutor commandExecutor) {
		this.commandExecutor = commandExecutor;
	}

	@Override
	protected String handleSeleneseCommand(WebDriver driver, String expression, String emptyValue) {
		// -- Execute if statement
		Boolean ifStatement = CommandExecutorUtils.executeIfStatement(driver, expression);
		// A false condition jumps to the matching endWhile. The executor loop then adds one, so
		// execution resumes after endWhile and the body is skipped.
		if (!ifStatement) {

			// -- Find the matching endWhile
			int currentCommandIndex = commandExecutor.getCurrentCommandIndex();
			// This map is filled by CommandExecutor.init, so init must run before any while
			// command executes.
			Integer endWhileIndex = commandExecutor.getLinkWhileToEndWhile().get(currentCommandIndex);

			// -- Change index
			commandExecutor.setCurrentCommandIndex(endWhileIndex);
		}

		return "";
	}
}
