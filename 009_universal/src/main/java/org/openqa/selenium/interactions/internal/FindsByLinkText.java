/*
 * Declares single and list lookups by full link text and by partial link text, all returning the
 * program's own WebElement type.
 */
package org.openqa.selenium.interactions.internal;

import com.dorsadex.rpa.internal.api.element.WebElement;

import java.util.List;

/**
 * A driver that finds elements by link text, whole or in part.
 */
public interface FindsByLinkText {

    WebElement findElementByLinkText(String using);

    List<WebElement> findElementsByLinkText(String using);

    WebElement findElementByPartialLinkText(String using);

    List<WebElement> findElementsByPartialLinkText(String using);
}
