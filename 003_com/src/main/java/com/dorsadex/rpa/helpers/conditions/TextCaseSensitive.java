/*
 * Compares the element's visible text with the expected text exactly.
 */
package com.dorsadex.rpa.helpers.conditions;

import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.WebElement;

/**
 * The element's text equals the expected text; a blank expected text matches blank text.
 */
public class TextCaseSensitive extends UiCondition {

	private final String text;

	public TextCaseSensitive(String name, String text) {
		super(name);
		this.text = text;
	}

	@Override
	public boolean apply(WebElement element) {
		String actual = element.getText();
		// Blank means null, empty or whitespace only, so two blank texts match even when they
		// differ; otherwise "Ok" does not match "ok".
		return (StringUtils.isBlank(text) && StringUtils.isBlank(actual)) || StringUtils.equals(text, actual);
	}

	@Override
	public String actualValue(WebElement element) {
		return element.getText();
	}

	@Override
	public String toString() {
		return name + " '" + text + "'";
	}
}
