/*
 * After each closing tag it emits a space for td and th, and a newline for block-level elements
 * and for br, tr and p. This keeps cell and line separation in the text collected downstream.
 * Element names are compared exactly as given, with no case folding, so these lowercase lists,
 * plus "HEADER" in upper case, only match names in that exact case.
 */
package com.dorsadex.nlp.uima.annotator.ie;

import com.google.common.collect.Sets;

import java.util.Set;

import org.apache.xerces.util.XMLStringBuffer;
import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.QName;
import org.cyberneko.html.filters.DefaultFilter;

/**
 * filter will emit a newline after block and line-break elements and a space after table cells.
 * <p/>
 */
public class IeWhitespaceFilter extends DefaultFilter {

  /**
   * elements treated as block-level
   */
  protected static final Set<String> BLOCK_ELEMENTS = Sets.newHashSet("address|article|aside|audio|blockquote|canvas|dd|div|dl|fieldset|figcaption|figure|footer|form|h1|h2|h3|h4|h5|h6|HEADER|hgroup|li|noscript|ol|output|p|pre|section|table|tfoot|tr|ul|video".split("\\|"));
  /**
   * tr and p also appear in the block set, so listing them here changes nothing for them. br has
   * its newline only through this set.
   */
  protected static final Set<String> TRANSITION_ELEMENTS = Sets.newHashSet("br|tr|p".split("\\|"));
  protected static final Set<String> BOX_ELEMENTS = Sets.newHashSet("td|th".split("\\|"));

  private final XMLStringBuffer tempBuffer = new XMLStringBuffer();

  @Override
  public void endElement(final QName name, final Augmentations augmentations) {
    final String localpart = name.localpart;
    // The separator is emitted after the parent passes the end event on, so it follows the closing
    // tag.
    super.endElement(name, augmentations);
    String replacement = null;
    if (BOX_ELEMENTS.contains(localpart)) replacement = " ";
    // This check runs after the box check, so a newline would win if a name were in both sets. For
    // example, </td> gives " " and </tr> gives "\n".
    if (BLOCK_ELEMENTS.contains(localpart) || TRANSITION_ELEMENTS.contains(localpart)) replacement = "\n";
    if (replacement != null) {
      // The shared buffer is reset before each emit, so one instance must not be used for
      // concurrent parses.
      tempBuffer.length = 0;
      tempBuffer.append(replacement);
      characters(tempBuffer, augmentations);
    }

  }


}
