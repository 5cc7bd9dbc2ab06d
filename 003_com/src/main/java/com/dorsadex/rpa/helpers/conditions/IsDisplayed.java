/*
 * Passes when the element reports itself displayed.
 */
package com.dorsadex.rpa.helpers.conditions;

import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;

/**
 * The element is shown; an element that is gone is not.
 */
public class IsDisplayed extends UiCondition {

	public IsDisplayed(String name) {
		super(name);
	}

	@Override
	public boolean apply(WebElement element) {
		try {
			return element.isDisplayed();
		} catch (WebDriverException e) {
			return false;
		}
	}
}
