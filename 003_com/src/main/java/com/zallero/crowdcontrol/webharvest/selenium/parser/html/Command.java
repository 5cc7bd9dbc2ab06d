/*
 * Holds one script row as name, target and value, each turned from null into an empty string so
 * callers never need a null check. The format of toString is what executor error messages quote,
 * for example Command [name=click, target=id=missing, ...].
 */
package com.zallero.crowdcontrol.webharvest.selenium.parser.html;

/**
 * One Selenium-IDE command: name, target and value (never null).
 */
public class Command {

	private final String name;
	private final String target;
	private final String value;

	public Command(String name, String target, String value) {
		this.name = name == null ? "" : name;
		this.target = target == null ? "" : target;
		this.value = value == null ? "" : value;
	}

	public String getName() {
		return name;
	}

	public String getTarget() {
		return target;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return "Command [name=" + name + ", target=" + target + ", value=" + value + "]";
	}
}
