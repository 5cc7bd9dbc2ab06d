/*
 * Declares single and list lookups by name attribute, returning the program's own WebElement type.
 */
package org.openqa.selenium.interactions.internal;

import com.dorsadex.rpa.internal.api.element.WebElement;

import java.util.List;

/**
 * A driver that finds elements by name attribute.
 */
public interface FindsByName {

    WebElement findElementByName(String using);

    List<WebElement> findElementsByName(String using);
}
