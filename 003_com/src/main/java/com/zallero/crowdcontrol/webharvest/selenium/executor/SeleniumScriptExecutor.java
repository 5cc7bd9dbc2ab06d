/*
 * Turns a Selenium IDE script into commands and hands them to the SeleniumExecutor it was given.
 * executeScript parses the script, applies the base URL found in it if there is one, then runs the
 * command list and returns the executor's result. An UnsupportedEncodingException while reading
 * the URL or the commands is printed, and an empty string is returned instead.
 */
package com.zallero.crowdcontrol.webharvest.selenium.executor;

import com.zallero.crowdcontrol.webharvest.selenium.parser.SeleniumIdeCommandsParser;
import com.zallero.crowdcontrol.webharvest.selenium.parser.html.Command;
import com.zallero.crowdcontrol.webharvest.selenium.parser.html.TestHtml;

import java.io.UnsupportedEncodingException;
import java.util.List;

@Deprecated
public class SeleniumScriptExecutor {

	// -------------------------------------------------------------------------------------------------------
	// Fields

	private final SeleniumIdeCommandsParser seleniumIdeCommandsParser;

	private SeleniumExecutor seleniumExecutor;

	// -------------------------------------------------------------------------------------------------------
	// Constructors

	public SeleniumScriptExecutor(final SeleniumExecutor seleniumExecutor) {
		super();
		this.seleniumIdeCommandsParser = new SeleniumIdeCommandsParser();

		this.seleniumExecutor = seleniumExecutor;
	}

	// -------------------------------------------------------------------------------------------------------
	// Public Methods

	public String executeScript(final String script) {
		final TestHtml testHtml = seleniumIdeCommandsParser.parse(script);
		try {
			String seleniumIDEUrl = seleniumIdeCommandsParser.getBaseUrl(testHtml);
			// Without a URL in the script, the executor keeps its current base URL. With the
			// remote executor, setting a URL also loads that page before any command runs.
			if (seleniumIDEUrl != null) {
				this.seleniumExecutor.setBaseUrl(seleniumIDEUrl);
			}
			final List<Command> commands = seleniumIdeCommandsParser.getCommands(testHtml);

			return executeCommands(commands);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return "";
	}

	// -------------------------------------------------------------------------------------------------------
	// Private Methods

	private String executeCommands(final List<Command> commands) {
		return seleniumExecutor.execute(commands);
	}
}
