package com.dorsadex.rpa.helpers.conditions;

import com.google.common.base.Predicate;

import org.openqa.selenium.WebElement;

/**
 * Guava predicate over a single WebElement, with a name used in failure messages.
 */
public abstract class UiCondition implements Predicate<WebElement> {

	protected final String name;
	protected final boolean nullIsAllowed;

	public UiCondition(String name) {
		this(name, false);
	}

	/**
	 * The second argument is what applyNull later returns; the one-argument constructor passes
	 * false.
	 */
	public UiCondition(String name, boolean absentElementMatchesCondition) {
		this.name = name;
		this.nullIsAllowed = absentElementMatchesCondition;
	}

	@Override
	public abstract boolean apply(WebElement input);

	public final boolean applyNull(){
		return nullIsAllowed;
	}

	/**
	 * @param element WebElement to throw exception with
	 * @throws IllegalStateException by default
	 */
	public void fail(WebElement element) {
		// The message is built from the element's toString plus this condition's toString.
		throw new IllegalStateException("UI Element '" + element + "' should " + toString());
	}

	/**
	 * Note that in case some failure, UI element state could be "staled", it's perfect to extract "last known state"
	 */
	public String actualValue(WebElement element) {
		return null;
	}

	@Override
	public String toString() {
		return name;
	}

	public String getName() {
		return name;
	}
}
