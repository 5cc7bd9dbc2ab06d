/*
 * Declares single and list lookups by class name, both returning the program's own WebElement
 * type.
 */
package org.openqa.selenium.interactions.internal;

import com.dorsadex.rpa.internal.api.element.WebElement;

import java.util.List;

/**
 * A driver that finds elements by class name.
 */
public interface FindsByClassName {

    WebElement findElementByClassName(String using);

    List<WebElement> findElementsByClassName(String using);
}
