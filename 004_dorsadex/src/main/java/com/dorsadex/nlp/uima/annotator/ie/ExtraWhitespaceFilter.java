/*
 * Surrounds each non-inline element with a synthetic "ignorable-alien-element" that holds a single
 * newline, one before its start tag and one after its end tag. Text collected downstream therefore
 * gets line breaks at block boundaries. Names are lowercased with Locale.ROOT before they are
 * checked against the inline set. For example, <DIV>x</DIV> is emitted as alien("\n") <DIV>x</DIV>
 * alien("\n"), while <span> passes through unchanged.
 */
package com.dorsadex.nlp.uima.annotator.ie;

import com.google.common.collect.Sets;

import java.util.Locale;
import java.util.Set;

import org.apache.xerces.util.XMLAttributesImpl;
import org.apache.xerces.util.XMLStringBuffer;
import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;
import org.cyberneko.html.filters.DefaultFilter;

/**
 * filter will emit a special 'alien' element holding a newline before the start and after the end
 * of every element that is not inline.
 * <p/>
 */
@Deprecated
public class ExtraWhitespaceFilter extends DefaultFilter {

  /**
   * elements treated as inline
   */
  protected static final Set<String> INLINE_ELEMENTS = Sets.newHashSet("a|abbr|acronym|applet|area|b|base|basefont|bdi|bdo|bgsound|big|blink|body|button|caption|center|cite|code|col|colgroup|content|data|datalist|decorator|del|details|dfn|dialog|dir|dt|element|em|embed|font|frame|frameset|head|hr|html|i|iframe|img|input|ins|isindex|kbd|keygen|label|legend|link|listing|main|map|mark|marquee|menu|menuitem|meta|meter|nav|nobr|noframes|object|optgroup|option|param|picture|plaintext|progress|q|rp|rt|ruby|s|samp|script|select|shadow|small|source|spacer|span|strike|strong|style|sub|summary|sup|tbody|template|textarea|thead|time|title|track|tt|u|var|wbr|xmp".split("\\|"));

  /**
   * The buffer and the attribute object are reused on every emit, so one instance must not serve
   * concurrent parses.
   */
  private final XMLStringBuffer tempBuffer = new XMLStringBuffer();
  private final XMLAttributes emptyAttributes = new XMLAttributesImpl();

  @Override
  public void startElement(final QName name, final XMLAttributes attributes, final Augmentations augmentations) {
    final String localpart = name.localpart.toLowerCase(Locale.ROOT);
    if (!INLINE_ELEMENTS.contains(localpart)) emitAlienElement(name, augmentations);
    super.startElement(name, attributes, augmentations);
  }

  @Override
  public void endElement(final QName name, final Augmentations augmentations) {
    final String localpart = name.localpart.toLowerCase(Locale.ROOT);
    // The parent's end event goes out first so that the trailing newline follows the closing tag.
    super.endElement(name, augmentations);
    if (!INLINE_ELEMENTS.contains(localpart)) emitAlienElement(name, augmentations);
  }

  private void emitAlienElement(final QName name, final Augmentations augmentations) {
    // The copy keeps the original prefix and URI, and only the raw and local names are replaced.
    final QName alienName = new QName(name);
    alienName.rawname = "ignorable-alien-element";
    alienName.localpart = "ignorable-alien-element";
    super.startElement(alienName, getEmptyAttributes(), augmentations);
    tempBuffer.length = 0;
    tempBuffer.append("\n");
    // This calls the filter's own characters method, which passes the newline on to the next
    // stage.
    characters(tempBuffer, augmentations);
    super.endElement(alienName, augmentations);
  }

  private XMLAttributes getEmptyAttributes() {
    // The shared attribute object is cleared before each use, so every alien element is emitted
    // with no attributes.
    emptyAttributes.removeAllAttributes();
    return emptyAttributes;
  }

}
