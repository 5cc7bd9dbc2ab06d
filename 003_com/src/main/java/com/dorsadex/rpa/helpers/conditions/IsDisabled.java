/*
 * The inverse of isEnabled; any driver exception from that call propagates instead of counting as
 * a result.
 */
package com.dorsadex.rpa.helpers.conditions;

import org.openqa.selenium.WebElement;

/**
 * The element is disabled.
 */
public class IsDisabled extends UiCondition {

	public IsDisabled(String name) {
		super(name);
	}

	@Override
	public boolean apply(WebElement element) {
		return !element.isEnabled();
	}
}
