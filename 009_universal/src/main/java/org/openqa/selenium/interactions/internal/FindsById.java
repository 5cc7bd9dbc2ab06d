/*
 * Declares single and list lookups by element id, returning the program's own WebElement type.
 */
package org.openqa.selenium.interactions.internal;

import com.dorsadex.rpa.internal.api.element.WebElement;

import java.util.List;

/**
 * A driver that finds elements by element id.
 */
public interface FindsById {

    WebElement findElementById(String using);

    List<WebElement> findElementsById(String using);
}
