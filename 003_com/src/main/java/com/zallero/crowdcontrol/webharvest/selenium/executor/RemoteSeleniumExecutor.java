/*
 * Runs a list of parsed commands against one WebDriver and returns the resulting page HTML. A
 * WebDriverCommandProcessor is built for the base URL and given custom handlers by name; several
 * of them share the CommandExecutor so they can read and move its current command index.
 * executeCommands walks the list by that index and honours jumps. When a command fails on the top
 * document, it is retried inside each iframe. Changing the base URL rebuilds the processor and the
 * CommandExecutor, so settings held by the old CommandExecutor, such as speed, are reset.
 */
package com.zallero.crowdcontrol.webharvest.selenium.executor;

import com.zallero.crowdcontrol.webharvest.selenium.commands.CommandExecutorUtils;
import com.zallero.crowdcontrol.webharvest.selenium.commands.flowcontrol.CaptureEntirePageScreenshot;
import com.zallero.crowdcontrol.webharvest.selenium.commands.flowcontrol.Click;
import com.zallero.crowdcontrol.webharvest.selenium.commands.flowcontrol.EndWhile;
import com.zallero.crowdcontrol.webharvest.selenium.commands.flowcontrol.GoToIf;
import com.zallero.crowdcontrol.webharvest.selenium.commands.flowcontrol.GoToLabel;
import com.zallero.crowdcontrol.webharvest.selenium.commands.flowcontrol.Label;
import com.zallero.crowdcontrol.webharvest.selenium.commands.flowcontrol.Select;
import com.zallero.crowdcontrol.webharvest.selenium.commands.flowcontrol.SendKeys;
import com.zallero.crowdcontrol.webharvest.selenium.commands.flowcontrol.SetSpeed;
import com.zallero.crowdcontrol.webharvest.selenium.commands.flowcontrol.Store;
import com.zallero.crowdcontrol.webharvest.selenium.commands.flowcontrol.StoreEval;
import com.zallero.crowdcontrol.webharvest.selenium.commands.flowcontrol.StoreText;
import com.zallero.crowdcontrol.webharvest.selenium.commands.flowcontrol.StoreTextPresent;
import com.zallero.crowdcontrol.webharvest.selenium.commands.flowcontrol.StoreXpathCount;
import com.zallero.crowdcontrol.webharvest.selenium.commands.flowcontrol.While;
import com.zallero.crowdcontrol.webharvest.selenium.parser.html.Command;
import com.thoughtworks.selenium.SeleniumException;
import com.thoughtworks.selenium.webdriven.ElementFinder;
import com.thoughtworks.selenium.webdriven.JavascriptLibrary;
import com.thoughtworks.selenium.webdriven.WebDriverCommandProcessor;
import com.thoughtworks.selenium.webdriven.commands.AlertOverride;
import com.thoughtworks.selenium.webdriven.commands.NoOp;
import com.thoughtworks.selenium.webdriven.commands.SelectOption;
import com.dorsadex.rpa.driver.Driver;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

@Deprecated
public class RemoteSeleniumExecutor implements SeleniumExecutor {

	private static final String IFRAME_TAG_NAME = "iframe";

	private CommandExecutor commandExecutor;

	private WebDriverCommandProcessor processor;

	private String baseUrl;

	private WebDriver webDriver;

	/**
	 * Overall limit for one command list: 24 hours in milliseconds, which is 86,400,000.
	 */
	private long timeout = 1000L * 60 * 60 * 24;

	public RemoteSeleniumExecutor(final String baseUrl, final WebDriver webDriver) {
		this.baseUrl = baseUrl;
		this.webDriver = webDriver;
		this.processor = new WebDriverCommandProcessor(baseUrl, webDriver);
		this.commandExecutor = new CommandExecutor(processor);
		// Handlers are registered last because some of them take the CommandExecutor built on the
		// line before.
		setUpMethods();
	}

	@Override
	public String execute(final String commandName, final List<String> params) {
		// This calls the processor directly, so there is no speed delay, no ${name} substitution
		// and no stored-variable carry-over across page loads.
		return processor.doCommand(commandName, params.toArray(new String[params.size()]));
	}

	@Override
	public String execute(List<Command> commands) {
		executeCommands(commands);

		// The HTML is taken after all commands have run. A Driver instance also receives it as its
		// inner HTML.
		String htmlContent = processHTML();
		if (webDriver instanceof Driver) {
			((Driver) webDriver).setInnerHtml(htmlContent);
		}
		return htmlContent;
	}

	public CommandExecutor getCommandExecutor() {
		return this.commandExecutor;
	}

	public String processHTML() {
		return CommandExecutorUtils.processHTML(webDriver);
	}

	public String getBaseUrl() {
		return this.baseUrl;
	}

	@Override
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
		this.processor = new WebDriverCommandProcessor(baseUrl, webDriver);
		// Unlike the constructor, this also navigates the browser to the new URL before rebuilding
		// the CommandExecutor.
		webDriver.get(baseUrl);
		this.commandExecutor = new CommandExecutor(processor);
		setUpMethods();
	}

	private void executeCommands(final List<Command> commands) {
		// init must come before the loop, since While and EndWhile look up their pairs in the maps
		// it builds.
		commandExecutor.init(baseUrl, commands);

		long timerStart = System.currentTimeMillis();

		for (int currentCommandIndex = 0; currentCommandIndex < commands.size(); currentCommandIndex++) {
			commandExecutor.setCurrentCommandIndex(currentCommandIndex);
			final Command command = commands.get(currentCommandIndex);

			// Each command starts from the top document, so a frame entered by an earlier retry
			// does not carry over. The iframe list is taken here, before the command runs.
			webDriver.switchTo().defaultContent();
			List<WebElement> iframes = webDriver.findElements(By.tagName(IFRAME_TAG_NAME));

			try {
				commandExecutor.doCommand(command, webDriver);
			} catch (RuntimeException e) {
				// With no iframes on the page, the failure is wrapped with the command text.
				// Otherwise a failure in the last frame is rethrown as it is.
				if (!tryToProcessElementInsideIframes(iframes, command)) {
					throw new RuntimeException("Problem with command execution: " + command.toString(), e);
				}
			}

			// When a handler has moved the index, the loop resumes after the new position because
			// the for loop still adds one. For example, a false while at 2 paired with endWhile at
			// 7 continues at 8.
			if (commandExecutor.getCurrentCommandIndex() != currentCommandIndex) {
				currentCommandIndex = commandExecutor.getCurrentCommandIndex();
			}

			// This is checked only between commands, so a single long command can run past the
			// limit before the check fires.
			if ((System.currentTimeMillis() - timerStart) > timeout) {
				throw new SeleniumException("Timed out waiting for command to finish");
			}
		}
	}

	/**
	 * Tries the command in each top-level frame by index and stops at the first success. Stored
	 * variables are copied from the top document into each frame first, and those of the frame that
	 * succeeds are written back to the top document at the end.
	 */
	private boolean tryToProcessElementInsideIframes(List<WebElement> iframes, final Command command) {
		if (CollectionUtils.isNotEmpty(iframes)) {
			webDriver.switchTo().defaultContent();

			commandExecutor.saveStoredVars(webDriver);

			for (int i = 0; i < iframes.size(); i++) {
				webDriver.switchTo().frame(i);
				commandExecutor.restoreStoredVars(webDriver);

				try {
					commandExecutor.doCommand(command, webDriver);
					commandExecutor.saveStoredVars(webDriver);
				} catch (RuntimeException e) {
					// Only the last frame's error escapes; an earlier failure moves on to the next
					// frame. With a single iframe, the first failure is rethrown.
					if (i == iframes.size() - 1) {
						throw e;
					}
					continue;
				} finally {
					// Returning to the top document after every attempt lets the next frame(i)
					// index from the top level. It also leaves the final restore acting on the top
					// document.
					webDriver.switchTo().defaultContent();
				}
				break;
			}

			commandExecutor.restoreStoredVars(webDriver);
			// Reached only when some frame ran the command without an exception escaping.
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sets up the methods used by the {@code CommandExecutor}.
	 */
	private void setUpMethods() {
		// One JavascriptLibrary, ElementFinder and AlertOverride are shared by every handler
		// registered here.
		JavascriptLibrary javascriptLibrary = new JavascriptLibrary();
		ElementFinder elementFinder = new ElementFinder(javascriptLibrary);
		AlertOverride alertOverride = new AlertOverride(true);

		processor.addMethod("store", new Store());
		processor.addMethod("storeEval", new StoreEval());
		// Handlers given the CommandExecutor can change its state during a run, such as the
		// current index or the speed.
		processor.addMethod("gotoIf", new GoToIf(commandExecutor));
		processor.addMethod("gotolabel", new GoToLabel(commandExecutor));
		processor.addMethod("label", new Label());
		processor.addMethod("while", new While(commandExecutor));
		processor.addMethod("endWhile", new EndWhile(commandExecutor));
		processor.addMethod("storeTextPresent", new StoreTextPresent());
		processor.addMethod("storeText", new StoreText());
		processor.addMethod("storeXpathCount", new StoreXpathCount());
		processor.addMethod("captureEntirePageScreenshot", new CaptureEntirePageScreenshot(commandExecutor));
		processor.addMethod("setSpeed", new SetSpeed(commandExecutor));
		processor.addMethod("sendKeys", new SendKeys(alertOverride, elementFinder));
		processor.addMethod("click", new Click(alertOverride));
		processor.addMethod("clickAndWait", new Click(alertOverride));
		processor.addMethod("select", new SelectOption(alertOverride, javascriptLibrary, elementFinder));
		processor.addMethod("selectAndWait", new SelectOption(alertOverride, javascriptLibrary, elementFinder));
		// Dummies to ignore useless commands
		processor.addMethod("waitForElementPresent", new NoOp(null));
		processor.addMethod("waitForElementNotPresent", new NoOp(null));
		processor.addMethod("pause", new NoOp(null));
		processor.addMethod("echo", new NoOp(null));
        // This registers select again, after SelectOption. The processor keeps one handler per
        // name, so this Select is the one that select runs.
        processor.addMethod("select", new Select(alertOverride, javascriptLibrary, elementFinder));
	}

}
