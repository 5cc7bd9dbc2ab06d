/*
 * Checks whether the class attribute lists the given class as a whole token.
 */
package com.dorsadex.rpa.helpers.conditions;

import java.util.Arrays;

import org.openqa.selenium.WebElement;

/**
 * The element's class attribute holds the css class.
 */
public class HasCssClass extends UiCondition {

	private final String cssClass;

	public HasCssClass(String name, String cssClass) {
		super(name);
		this.cssClass = cssClass;
	}

	@Override
	public boolean apply(WebElement element) {
		String classes = element.getAttribute("class");
		// Trimming, then splitting on runs of whitespace, turns " btn  primary " into [btn,
		// primary], so "primary" matches and "prim" does not; a missing class attribute fails.
		return classes != null && Arrays.asList(classes.trim().split("\\s+")).contains(cssClass);
	}

	@Override
	public String actualValue(WebElement element) {
		return element.getAttribute("class");
	}

	@Override
	public String toString() {
		return name + " '" + cssClass + "'";
	}
}
