/*
 * Negates another condition and still reports that inner condition's actual value.
 */
package com.dorsadex.rpa.helpers.conditions;

import org.openqa.selenium.WebElement;

/**
 * The opposite of a condition.
 */
public class NotUiCondition extends UiCondition {

	private final UiCondition condition;

	public NotUiCondition(UiCondition condition) {
		// The name is fixed from the inner condition's text at construction, so later changes to
		// that text, such as a composite naming its failed part, do not show here.
		super("not " + condition);
		this.condition = condition;
	}

	@Override
	public boolean apply(WebElement element) {
		return !condition.apply(element);
	}

	@Override
	public String actualValue(WebElement element) {
		return condition.actualValue(element);
	}
}
