/*
 * Passes when getAttribute returns anything but null for the named attribute. On failure the same
 * attribute is the actual value, and the message is the name followed by the attribute.
 */
package com.dorsadex.rpa.helpers.conditions;

import org.openqa.selenium.WebElement;

/**
 * The element has the attribute.
 */
public class HasAttribute extends UiCondition {

	private final String attributeName;

	public HasAttribute(String name, String attributeName) {
		super(name);
		this.attributeName = attributeName;
	}

	@Override
	public boolean apply(WebElement element) {
		// Only null counts as absent; any returned string passes, whatever its content.
		return element.getAttribute(attributeName) != null;
	}

	@Override
	public String actualValue(WebElement element) {
		return element.getAttribute(attributeName);
	}

	@Override
	public String toString() {
		return name + " " + attributeName;
	}
}
