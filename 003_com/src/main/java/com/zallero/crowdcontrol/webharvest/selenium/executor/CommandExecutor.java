/*
 * Runs one parsed command at a time through a WebDriverCommandProcessor and holds the per-run
 * state that flow-control handlers read and change. init must be called with the command list
 * before a run: it clears snapshots and pairs each while with its endWhile by index, which While
 * uses to jump. Each doCommand waits for the configured speed, replaces ${name} placeholders with
 * the browser's stored variables, and then runs the command. For commands listed as affecting the
 * URL, stored variables are read from the page before the command and written back after it, so
 * they survive the page change.
 */
package com.zallero.crowdcontrol.webharvest.selenium.executor;

import com.zallero.crowdcontrol.webharvest.selenium.commands.CommandExecutorUtils;
import com.zallero.crowdcontrol.webharvest.selenium.commands.SeleniumCommandConstants;
import com.zallero.crowdcontrol.webharvest.selenium.parser.html.Command;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.thoughtworks.selenium.SeleniumException;
import com.thoughtworks.selenium.webdriven.WebDriverCommandProcessor;
import com.dorsadex.common.utils.GsonUtils;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.openqa.selenium.WebDriver;

@Deprecated
public class CommandExecutor {
	private static final String END_EL = "}";
	private static final String START_EL = "${";
	// like ${var}
	private static final String EL_VALIDATION_REGEX = "\\$\\{(\\w+)\\}";

	/**
	 * Index of the command being run. The caller sets it before each command, and flow-control
	 * handlers move it to make the caller jump.
	 */
	private int currentCommandIndex;

	private List<String> AFFECT_URL_COMMANDS = Lists.newArrayList(SeleniumCommandConstants.AFFECT_URL_COMMANDS);

	private List<Command> commands;

	private WebDriverCommandProcessor processor;
	private LinkedHashMap<String, String> snapshots;
	private Map<String, Object> storedVars;
	/**
	 * Keyed by endWhile index and valued by the matching while index; linkWhileToEndWhile holds
	 * the reverse pairing. init rebuilds both.
	 */
	private Map<Integer, Integer> linkEndWhileToWhile;

	private Map<Integer, Integer> linkWhileToEndWhile;

	private String baseUrl;

	/**
	 * Delay in milliseconds applied before every command, 2000 by default.
	 */
	private long speed = 2000L;

	public CommandExecutor(final WebDriverCommandProcessor processor) {
		this.processor = processor;
	}

	public void init(final String baseUrl, final List<Command> commands) {
		this.baseUrl = baseUrl;
		this.commands = commands;
		this.snapshots = Maps.newLinkedHashMap();

		saveLinksBetweenWhileAndEndWhileCommands(commands);
	}

	/**
	 * A SeleniumException from the processor is rethrown with the substituted command's text as
	 * its message. Other runtime exceptions pass through unwrapped.
	 */
	public String doCommand(final Command command, final WebDriver driver) {
		beforeCommand();

		Command preProcessedCommand = preProcessCommand(driver, command);

		String commandName = preProcessedCommand.getName();
		String target = preProcessedCommand.getTarget();
		String value = preProcessedCommand.getValue();
		String[] params = { target, value };
		try {
			String commandResult = processor.doCommand(commandName, params);
			postProcess(driver, preProcessedCommand);
			return commandResult;
		} catch (SeleniumException se) {
			throw new SeleniumException(preProcessedCommand.toString(), se);
		}
	}

	public List<Command> getCommands() {
		return this.commands;
	}

	public void setCommands(final List<Command> commands) {
		this.commands = commands;
	}

	public int getCurrentCommandIndex() {
		return currentCommandIndex;
	}

	public void setCurrentCommandIndex(final int currentCommandIndex) {
		this.currentCommandIndex = currentCommandIndex;
	}

	public Map<Integer, Integer> getLinkEndWhileToWhile() {
		return linkEndWhileToWhile;
	}

	public Map<Integer, Integer> getLinkWhileToEndWhile() {
		return linkWhileToEndWhile;
	}

	public LinkedHashMap<String, String> getSnapshots() {
		return this.snapshots;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setSpeed(long speed) {
		this.speed = speed;
	}

	/**
	 * The previous snapshot is kept when the script result is not a Map, so an unexpected result
	 * does not clear it.
	 */
	public void saveStoredVars(WebDriver driver) {
		Object storedVarsObject = CommandExecutorUtils.executeGetStoredVars(driver);
		if (storedVarsObject instanceof Map) {
			this.storedVars = (Map) storedVarsObject;
		}
	}

	public void restoreStoredVars(WebDriver driver) {
		String jsonStoredVars = GsonUtils.GSON.toJson(storedVars);
		CommandExecutorUtils.executeSetStoredVars(driver, jsonStoredVars);
	}

	private void postProcess(final WebDriver driver, final Command command) {
		if (AFFECT_URL_COMMANDS.contains(command.getName())) {
			restoreStoredVars(driver);
		}
	}

	private void beforeCommand() {
		try {
			// This runs before every doCommand, including each retry inside a frame, so a fallback
			// across several frames adds one delay per frame tried.
			Thread.sleep(speed);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Target and value must be non-null, since preProcessString calls contains on them. For
	 * commands that change the URL, stored variables are snapshotted here, before the command
	 * runs.
	 */
	private Command preProcessCommand(final WebDriver driver, final Command command) {
		String commandName = command.getName();
		String target = preProcessString(driver, command.getTarget());
		String value = preProcessString(driver, command.getValue());

		if (AFFECT_URL_COMMANDS.contains(commandName)) {
			saveStoredVars(driver);
		}

		// For type, double quotes are stripped from the substituted value, so say "hi" becomes say
		// hi.
		if ("type".equals(commandName) && value.contains("\"")) {
			value = value.replace("\"", "");
		}
		return new Command(commandName, target, value);
	}

	/**
	 * Only names made of word characters match, so ${user_1} is replaced but ${a-b} stays as it
	 * is. A name with no stored value is left in place and the search moves on. Strings are
	 * inserted unchanged; other values are inserted as Gson JSON, so a stored list becomes a JSON
	 * array.
	 */
	private String preProcessString(final WebDriver driver, final String body) {
		if (!body.contains(START_EL)) {
			return body;
		}

		Pattern pattern = Pattern.compile(EL_VALIDATION_REGEX);
		Matcher matcher = pattern.matcher(body);

		String resultString = body;
		Object result;
		String variableName;

		while (matcher.find()) {
			variableName = matcher.group(1);
			result = CommandExecutorUtils.getStoredVariable(driver, variableName);

			if (result == null) {
				continue;
			}

			if (result instanceof String) {
				// replace swaps every occurrence of that placeholder, so a repeated ${x} is filled
				// in one step.
				resultString = resultString.replace(START_EL + variableName + END_EL, String.valueOf(result));
			} else {
				resultString = resultString.replace(START_EL + variableName + END_EL, GsonUtils.GSON.toJson(result));
			}
			// The matcher is rebuilt on the new string because the old one would keep scanning the
			// text as it was before the replacement.
			matcher = pattern.matcher(resultString);
		}

		return resultString;
	}

	/**
	 * Loops are paired with a stack, innermost first. For while at 0, while at 2, endWhile at 5
	 * and endWhile at 7, this gives 5 with 2 and 7 with 0.
	 */
	private void saveLinksBetweenWhileAndEndWhileCommands(final List<Command> commands) {
		linkEndWhileToWhile = Maps.newHashMap();
		linkWhileToEndWhile = Maps.newHashMap();
		LinkedList<Integer> whileCommands = Lists.newLinkedList();

		Command command;
		String commandName;

		for (int index = 0; index < commands.size(); index++) {
			command = commands.get(index);
			commandName = command.getName();

			if ("while".equals(commandName)) {
				whileCommands.add(index);
			} else if ("endWhile".equals(commandName)) {
				// An endWhile with no open while makes removeLast throw NoSuchElementException,
				// which fails init.
				Integer whileIndex = whileCommands.removeLast();
				linkEndWhileToWhile.put(index, whileIndex);
				linkWhileToEndWhile.put(whileIndex, index);
			}
		}
	}
}
