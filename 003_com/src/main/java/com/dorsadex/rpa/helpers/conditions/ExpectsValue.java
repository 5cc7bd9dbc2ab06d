/*
 * Checks that the element's value attribute contains the expected part. The attribute is reported
 * as the actual value, and the message quotes the expected part.
 */
package com.dorsadex.rpa.helpers.conditions;

import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.WebElement;

/**
 * The element's value contains the expected part.
 */
public class ExpectsValue extends UiCondition {

	private final String expectedPartOfValue;

	public ExpectsValue(String name, String expectedPartOfValue) {
		super(name);
		this.expectedPartOfValue = expectedPartOfValue;
	}

	@Override
	public boolean apply(WebElement element) {
		// StringUtils.contains returns false when either side is null, so an element with no value
		// attribute never matches.
		return StringUtils.contains(element.getAttribute("value"), expectedPartOfValue);
	}

	@Override
	public String actualValue(WebElement element) {
		return element.getAttribute("value");
	}

	@Override
	public String toString() {
		return name + " '" + expectedPartOfValue + "'";
	}
}
