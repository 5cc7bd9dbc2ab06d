/*
 * An ElementRemover variant that passes through every element whose name has not been registered
 * for removal, including tags the HTML element table doesn't know. When a registered element
 * opens, it records the current depth so that the base filter drops the element and everything
 * nested in it.
 */
package com.dorsadex.nlp.uima.annotator.ie;

import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;
import org.cyberneko.html.filters.ElementRemover;

/**
 * Extend ElementRemover filter to support any previously unknown tags. 
 * Note: this filter does not support acceptElement() functionality!
 */
class ElementCleaner extends ElementRemover {
  
  public ElementCleaner() {
    super();
  }

  @Override
  public void acceptElement(final String elementName, final String[] attributeNames) {
    throw new UnsupportedOperationException("Accept element functionality is not supported by this implementation.");
  }

  @Override
  protected boolean elementAccepted(final String elementName) {
    // allow all elements
    return true;
  }

  @Override
  protected boolean handleOpenTag(final QName element, final XMLAttributes attrs) {
    if (elementRemoved(element, attrs)) {
      // Recording the depth is what makes the base filter suppress all nested content until the
      // matching close tag brings the depth back down.
      fRemovalElementDepth = fElementDepth;
      return false;
    }
    return true;
  }

  protected boolean elementRemoved(final QName element, final XMLAttributes attrs) {
    // The check uses the raw name as it appears in the markup, with any prefix, and ignores the
    // attributes.
    return super.elementRemoved(element.rawname);
  }
}
