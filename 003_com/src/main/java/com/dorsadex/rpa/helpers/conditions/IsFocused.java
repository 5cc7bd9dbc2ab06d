/*
 * Asks the current driver for its active element on every call and passes when that element equals
 * the given one.
 */
package com.dorsadex.rpa.helpers.conditions;

import com.dorsadex.rpa.helpers.utils.ApiUtils;

import org.openqa.selenium.WebElement;

/**
 * The element has the focus in the current driver.
 */
public class IsFocused extends UiCondition {

	public IsFocused(String name) {
		super(name);
	}

	@Override
	public boolean apply(WebElement element) {
		return ApiUtils.driver().switchTo().activeElement().equals(element);
	}
}
