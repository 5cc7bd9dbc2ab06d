/*
 * Gives a condition a new leading name and delegates apply and actualValue to it unchanged.
 */
package com.dorsadex.rpa.helpers.conditions;

import org.openqa.selenium.WebElement;

/**
 * A condition under another name, e.g. "be visible".
 */
public class Wrapper extends UiCondition {

	private final UiCondition delegate;

	/**
	 * Private, so instances come only from wrap.
	 */
	private Wrapper(String name, UiCondition delegate) {
		super(name);
		this.delegate = delegate;
	}

	public static UiCondition wrap(String name, UiCondition delegate) {
		return new Wrapper(name, delegate);
	}

	@Override
	public boolean apply(WebElement element) {
		return delegate.apply(element);
	}

	@Override
	public String actualValue(WebElement element) {
		return delegate.actualValue(element);
	}

	@Override
	public String toString() {
		// The message joins both parts, e.g. name "should be" and delegate text "x" give "should
		// be x".
		return name + " " + delegate;
	}
}
