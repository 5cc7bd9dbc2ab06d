/*
 * Tests that an element's named attribute equals an expected value, and renders as name, attribute
 * and expected value for failure messages.
 */
package com.dorsadex.rpa.helpers.conditions;

import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.WebElement;

/**
 * Checks for element attribute value
 */
public class ExpectsAttribute extends UiCondition {

	private final String attributeName;
	private final String expectedAttributeValue;

	public ExpectsAttribute(String name, String attributeName, String expectedAttributeValue) {
		super(name);
		this.attributeName = attributeName;
		this.expectedAttributeValue = expectedAttributeValue;
	}

	@Override
	public boolean apply(WebElement element) {
		String val = element.getAttribute(attributeName);
		// A blank expectation accepts a null, empty or whitespace-only attribute; otherwise the
		// match is exact and case-sensitive.
		return (StringUtils.isBlank(expectedAttributeValue) && StringUtils.isBlank(val)) || StringUtils.equals(expectedAttributeValue, val);
	}

	@Override
	public String toString() {
		return name + ' ' + attributeName + '=' + expectedAttributeValue;
	}
}
