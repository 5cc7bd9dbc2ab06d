/*
 * Configures a NekoHTML SAX parser and runs it over string content, passing the events through an
 * ordered chain of document filters into one or more SAX handlers. The configuration covers
 * attribute normalization, document-fragment tag balancing, element name matching, UTF-8 as the
 * default encoding and a leading tag-depth filter. parse(String) reuses a registered handler that
 * implements ParseResult or adds a fresh TagHandler, and combines several handlers through
 * CompositeDefaultHandler. Once parsing ends it gives the final document text to every collected
 * Tag. Each instance holds one parser and one filter list for all its calls, so concurrent parses
 * on one instance would share them.
 */
package com.dorsadex.nlp.uima.annotator.ie;

import com.dorsadex.nlp.uima.util.Tag;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.xerces.xni.parser.XMLDocumentFilter;
import org.cyberneko.html.parsers.SAXParser;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Configurable and reusable wrapper for Cyberneko SAXParser.
 */
public class IeParser {
  /**
   * Group 1 captures "<" plus the tag name and attributes up to the slash, and group 2 captures
   * the name. For example, "<iframe a='1' />" becomes "<iframe a='1' ></iframe>".
   */
  private static final String REGEX_SELF_CLOSING_TAG_TEMPLATE = "(<\\s*(%s)[^>]*)\\/\\s*>";
  private final SAXParser parser = new SAXParser();
  private final List<XMLDocumentFilter> filters = new ArrayList<>();
  private final List<DefaultHandler> handlers = new ArrayList<>();

  /**
   * The tag-depth filter goes first, so it runs ahead of any filter added later. Feature or
   * property setup failures surface as IllegalStateException.
   */
  private IeParser() {
    enableAttrNormalization();
    enableDocumentFragment();
    configureNameMatching();
    setDefaultEncoding("UTF-8");
    addTagDepthFilter();
  }

  public IeParser addFilters(final Iterable<XMLDocumentFilter> documentFilters) {
    IeParser result = this;
    // Each filter is appended in iteration order, which is also the order in which filters see
    // events.
    for (XMLDocumentFilter filter : documentFilters) {
      result = addFilter(filter);
    }
    return result;
  }

  private IeParser addExtraWhitespaceFilter() {
    return addFilter(new ExtraWhitespaceFilter());
  }

  private IeParser addTagDepthFilter() {
    return addFilter(new TagDepthFilter());
  }

  private IeParser setDefaultEncoding(String enc) {
    return setProperty("http://cyberneko.org/html/properties/default-encoding", enc);
  }

  private IeParser configureNameMatching() {
    return setProperty("http://cyberneko.org/html/properties/names/elems", "match")
      .setProperty("http://cyberneko.org/html/properties/names/attrs", "no-change");
  }

  private IeParser enableDocumentFragment() {
    return enableFeature("http://cyberneko.org/html/features/balance-tags/document-fragment");
  }

  private IeParser enableAttrNormalization() {
    return enableFeature("http://cyberneko.org/html/features/scanner/normalize-attrs");
  }

  private IeParser enableFeature(String featureId) {
    try {
      parser.setFeature(featureId, true);
    } catch (SAXNotRecognizedException | SAXNotSupportedException e) {
      throw new IllegalStateException(e);
    }
    return this;
  }

  private IeParser setProperty(String propertyId, Object value) {
    try {
      parser.setProperty(propertyId, value);
    } catch (SAXNotRecognizedException | SAXNotSupportedException e) {
      throw new IllegalStateException(e);
    }
    return this;
  }

  public IeParser addFilter(XMLDocumentFilter xmlDocumentFilter) {
    filters.add(xmlDocumentFilter);
    return this;
  }

  public IeParser addHandler(DefaultHandler domHandler) {
    handlers.add(domHandler);
    return this;
  }

  public void parse(String content, DefaultHandler domHandler) {
    if (!filters.isEmpty()) {
      // The whole filter array is reinstalled on every call, so filters added after an earlier
      // parse still take effect.
      setProperty("http://cyberneko.org/html/properties/filters", filters.toArray(new XMLDocumentFilter[filters.size()]));
    }
    // One handler fills all four SAX roles, which is why a CompositeDefaultHandler can be passed
    // when several handlers are needed.
    parser.setEntityResolver(domHandler);
    parser.setDTDHandler(domHandler);
    parser.setContentHandler(domHandler);
    parser.setErrorHandler(domHandler);
    try {
      // Self-closing iframe and script tags are expanded before the text reaches the parser.
      content = closeIframeAndScriptTags(content);
      parser.parse(new InputSource(new StringReader(content)));
    } catch (SAXException e) {
      // Malformed input that the handlers or parser reject with SAXException is rethrown unchecked
      // as IllegalArgumentException.
      throw new IllegalArgumentException(e);
    } catch (IOException e) {
      throw new IllegalStateException("IO exception should never occur on String source");
    }
  }

  /**
   * Expands self-closing iframe and script tags into explicit open and close tag pairs.
   */
  private String closeIframeAndScriptTags(String match) {
    return closeSelfClosingTags(match, "iframe|script");
  }

  /**
   * public convenience method to add TagHandler that collects tags,
   * then parse given string and return collected tags to caller
   *
   * @param content text content to parse and get tags from
   * @return parse result holding the tags and text collected from given content
   */
  public ParseResult parse(final String content) {

    ParseResult result = null;
    // The loop doesn't break, so if several registered handlers implement ParseResult, the last
    // one is used.
    for (DefaultHandler handler : handlers) {
      if (handler instanceof ParseResult) {
        result = (ParseResult) handler;
      }
    }

    List<DefaultHandler> allHandlers = new ArrayList<>();
    allHandlers.addAll(handlers);
    // The fallback TagHandler is added only to this call's list and not to the stored handlers, so
    // each such call collects into a new one.
    if (result == null) {
      result = new TagHandler();
      allHandlers.add((TagHandler) result);
    }

    // A lone handler is passed directly, without a composite wrapper.
    parse(content, (allHandlers.size() > 1) ? new CompositeDefaultHandler(allHandlers) : allHandlers.get(0));

    String documentText = result.getText();
    // Tags get the document text only here, because the full text is known only once parsing has
    // finished.
    for (Tag tagLink : result.getTags()) {
      tagLink.setDocumentText(documentText);
    }
    return result;
  }

  private static String closeSelfClosingTags(String match, String tagNames) {
    String regex = String.format(REGEX_SELF_CLOSING_TAG_TEMPLATE, tagNames);
    Pattern pattern = Pattern.compile(regex);
    Matcher matcher = pattern.matcher(match);
    // find only short-circuits the no-match case. When nothing matches, the input string is
    // returned as is.
    if (matcher.find()) {
      return matcher.replaceAll("$1></$2>");
    }
    return match;
  }

  public static IeParser newInstance() {
    // The whitespace filter sits after the tag-depth filter in the chain.
    return new IeParser().addExtraWhitespaceFilter();
  }

  public static IeParser newIdentityInstance() {
    return new IeParser();
  }

  public static List<Tag> getTags(final String text) {
    // Each call builds and configures a new parser.
    return newInstance().parse(text).getTags();
  }

  public static String getText(String html) {
    return newInstance().parse(html).getText();
  }

  public interface ParseResult extends TextResult {

    List<Tag> getTags();
  }

  public interface TextResult {

    public String getText();

  }
}
