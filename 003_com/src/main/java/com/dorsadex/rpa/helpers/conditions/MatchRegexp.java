/*
 * Passes when the element's full visible text matches the pattern.
 */
package com.dorsadex.rpa.helpers.conditions;

import java.util.regex.Pattern;

import org.openqa.selenium.WebElement;

/**
 * The element's whole text matches the regular expression.
 */
public class MatchRegexp extends UiCondition {

	private final String regex;

	public MatchRegexp(String name, String regex) {
		super(name);
		this.regex = regex;
	}

	@Override
	public boolean apply(WebElement element) {
		// matches() needs the whole text, so "a.c" matches "abc" but not "xabc"; the pattern is
		// compiled on every call, so a bad pattern throws here and not in the constructor.
		return Pattern.compile(regex).matcher(element.getText()).matches();
	}

	@Override
	public String actualValue(WebElement element) {
		return element.getText();
	}

	@Override
	public String toString() {
		return name + " '" + regex + "'";
	}
}
