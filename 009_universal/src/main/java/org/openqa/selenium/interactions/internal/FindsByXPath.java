/*
 * Declares single and list lookups by XPath expression, both returning the program's own
 * WebElement type.
 */
package org.openqa.selenium.interactions.internal;

import com.dorsadex.rpa.internal.api.element.WebElement;

import java.util.List;

/**
 * A driver that finds elements by XPath.
 */
public interface FindsByXPath {

    WebElement findElementByXPath(String using);

    List<WebElement> findElementsByXPath(String using);
}
