/*
 * Passes when the element is enabled; unlike IsDisplayed, driver exceptions from the check
 * propagate.
 */
package com.dorsadex.rpa.helpers.conditions;

import org.openqa.selenium.WebElement;

/**
 * The element is enabled.
 */
public class IsEnabled extends UiCondition {

	public IsEnabled(String name) {
		super(name);
	}

	@Override
	public boolean apply(WebElement element) {
		return element.isEnabled();
	}
}
