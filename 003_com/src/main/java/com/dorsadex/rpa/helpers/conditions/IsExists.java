/*
 * Uses isEnabled only as a probe to see whether the element reference still resolves.
 */
package com.dorsadex.rpa.helpers.conditions;

import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.WebElement;

/**
 * The element is still in the page.
 */
public class IsExists extends UiCondition {

	public IsExists(String name) {
		super(name);
	}

	@Override
	public boolean apply(WebElement element) {
		try {
			// The returned value is ignored; only a stale or missing element gives false, and
			// other driver exceptions propagate.
			element.isEnabled();
			return true;
		} catch (StaleElementReferenceException | NoSuchElementException e) {
			return false;
		}
	}
}
