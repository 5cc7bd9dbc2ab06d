/*
 * Applies several conditions in order and stops at the first one that fails. That failing
 * condition is remembered, so actualValue and toString report it in place of the composite.
 */
package com.dorsadex.rpa.helpers.conditions;

import org.openqa.selenium.WebElement;

/**
 * All of the conditions hold.
 */
public class AndUiCondition extends UiCondition {

	private final UiCondition[] conditions;

	private UiCondition firstFailedCondition;

	public AndUiCondition(String name, UiCondition... conditions) {
		super(name);
		// At least two non-null conditions are required; a null array, an empty one or a single
		// condition is rejected.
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
			if (!c.apply(element)) {
				// Only the first failure ever seen is kept, so a later apply that fails on another
				// condition still reports the earlier one.
				if (firstFailedCondition == null) firstFailedCondition = c;
				return false;
			}
		}
		return true;
	}

	@Override
	public String actualValue(WebElement element) {
		// Before any failure there is nothing to report, so the result is null.
		return (firstFailedCondition == null) ? null : firstFailedCondition.actualValue(element);
	}

	@Override
	public String toString() {
		return (firstFailedCondition == null) ? super.toString() : firstFailedCondition.toString();
	}
}
