/*
 * Declares single and list lookups by CSS selector, both returning the program's own WebElement
 * type.
 */
package org.openqa.selenium.interactions.internal;

import com.dorsadex.rpa.internal.api.element.WebElement;

import java.util.List;

/**
 * A driver that finds elements by CSS selector.
 */
public interface FindsByCssSelector {

    WebElement findElementByCssSelector(String using);

    List<WebElement> findElementsByCssSelector(String using);
}
