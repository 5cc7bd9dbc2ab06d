/*
 * Declares single and list lookups by tag name, both returning the program's own WebElement type.
 */
package org.openqa.selenium.interactions.internal;

import com.dorsadex.rpa.internal.api.element.WebElement;

import java.util.List;

/**
 * A driver that finds elements by tag name.
 */
public interface FindsByTagName {

    WebElement findElementByTagName(String using);

    List<WebElement> findElementsByTagName(String using);
}
