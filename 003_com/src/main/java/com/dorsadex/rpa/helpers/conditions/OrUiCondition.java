/*
 * Combines two or more non-null conditions and matches when any one matches; the first condition
 * ever seen failing supplies the actual value and description used in failure reports.
 */
package com.dorsadex.rpa.helpers.conditions;

import org.openqa.selenium.WebElement;

public class OrUiCondition extends UiCondition {
	private final UiCondition[] conditions;
	/**
	 * Set on the first miss and never reset, so it persists across later apply calls on other
	 * elements.
	 */
	private UiCondition firstFailedCondition;

	public OrUiCondition(String name, UiCondition... conditions) {
		super(name);
		// Null, empty and single-condition arrays are all rejected.
		if (conditions == null || conditions.length <= 1)
			throw new IllegalArgumentException("UiCondition's should be specified.");
		for (UiCondition c : conditions) {
			if (c == null) throw new IllegalArgumentException("Each specified UiCondition shouldn't be NULL.");
		}
		this.conditions = conditions;
	}

	@Override
	public boolean apply(WebElement element) {
		for (UiCondition c : conditions) {
			// Stops at the first match, so later conditions are not evaluated.
			if (c.apply(element)) {
				return true;
			}
			if (firstFailedCondition == null) firstFailedCondition = c;
		}
		return false;
	}

	@Override
	public String actualValue(WebElement element) {
		return (firstFailedCondition == null) ? null : firstFailedCondition.actualValue(element);
	}

	@Override
	public String toString() {
		return (firstFailedCondition == null) ? super.toString() : firstFailedCondition.toString();
	}
}
