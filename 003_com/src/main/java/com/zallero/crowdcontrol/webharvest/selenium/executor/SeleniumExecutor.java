package com.zallero.crowdcontrol.webharvest.selenium.executor;

import com.zallero.crowdcontrol.webharvest.selenium.parser.html.Command;

import java.util.List;

/**
 * Represents SeleniumExecutor interface, that executes a single command with its parameters or a list of commands.
 */
@Deprecated
public interface SeleniumExecutor {

	// -------------------------------------------------------------------------------------------------------
	// Public Methods

	/**
	 * Command with params should be executed. Returns result of execution.
	 * 
	 * @param commandName
	 * @param params
	 */
	String execute(String commandName, List<String> params);

	/**
	 * Commands should be executed. Returns result of execution.
	 *
	 * @param commands
	 */
	String execute(List<Command> commands);
	
	/**
	 * Implementations may do more than store the URL: RemoteSeleniumExecutor also navigates to it
	 * and rebuilds its command processor.
	 */
	void setBaseUrl(String baseUrl);
}
