/*
 * Passes when the element reports itself selected; exceptions from the check propagate.
 */
package com.dorsadex.rpa.helpers.conditions;

import org.openqa.selenium.WebElement;

/**
 * The element is selected.
 */
public class IsSelected extends UiCondition {

	public IsSelected(String name) {
		super(name);
	}

	@Override
	public boolean apply(WebElement element) {
		return element.isSelected();
	}
}
