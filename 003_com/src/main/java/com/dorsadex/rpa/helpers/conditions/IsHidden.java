/*
 * Passes when the element reports itself not displayed.
 */
package com.dorsadex.rpa.helpers.conditions;

import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.WebElement;

/**
 * The element is not shown; an element that is gone matches when the condition allows it.
 */
public class IsHidden extends UiCondition {

	public IsHidden(String name, boolean absentElementMatchesCondition) {
		// The flag is handed to the base condition; apply only consults it through applyNull.
		super(name, absentElementMatchesCondition);
	}

	@Override
	public boolean apply(WebElement element) {
		try {
			return !element.isDisplayed();
		} catch (StaleElementReferenceException | NoSuchElementException e) {
			// A stale or missing element defers to applyNull from the base class, and any other
			// driver exception propagates.
			return applyNull();
		}
	}
}
