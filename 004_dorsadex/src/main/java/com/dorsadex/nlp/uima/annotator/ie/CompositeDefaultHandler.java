/*
 * Fans every SAX callback out to a collection of handlers, so several independent handlers can
 * consume one parse. Each void callback goes to every handler in the collection's iteration order.
 * An exception thrown by one handler stops that event from reaching the handlers after it and
 * propagates to the parser. Entity resolution is the one callback that returns a value: the first
 * non-null InputSource wins, and otherwise DefaultHandler's default applies. The collection is
 * kept by reference, so changes made to it later show up in subsequent callbacks.
 */
package com.dorsadex.nlp.uima.annotator.ie;

import java.io.IOException;
import java.util.Collection;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Combines multiple DefaultHandler implementations. If handlers return a value, then
 * only the first not null value is returned.
 */
public class CompositeDefaultHandler extends DefaultHandler {

  /**
   * An empty collection turns every callback into a no-op, and resolveEntity then returns the
   * superclass default.
   */
  private Collection<? extends DefaultHandler> handlers;

  public CompositeDefaultHandler(Collection<? extends DefaultHandler> handlers) {
    this.handlers = handlers;
  }

  /**
   * The search stops at the first handler that returns a source, so later handlers are not
   * consulted for that entity. When none returns one, DefaultHandler's implementation returns null
   * and the parser resolves the entity itself.
   */
  @Override
  public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
    InputSource result;
    for (DefaultHandler handler : handlers) {
      result = handler.resolveEntity(publicId, systemId);
      if (result != null) return result;
    }
    return super.resolveEntity(publicId, systemId);
  }

  @Override
  public void notationDecl(String name, String publicId, String systemId) throws SAXException {
    for (DefaultHandler handler : handlers) {
      handler.notationDecl(name, publicId, systemId);
    }
  }

  @Override
  public void unparsedEntityDecl(String name, String publicId, String systemId, String notationName) throws SAXException {
    for (DefaultHandler handler : handlers) {
      handler.unparsedEntityDecl(name, publicId, systemId, notationName);
    }
  }

  @Override
  public void setDocumentLocator(Locator locator) {
    for (DefaultHandler handler : handlers) {
      handler.setDocumentLocator(locator);
    }
  }

  @Override
  public void startDocument() throws SAXException {
    for (DefaultHandler handler : handlers) {
      handler.startDocument();
    }
  }

  @Override
  public void endDocument() throws SAXException {
    for (DefaultHandler handler : handlers) {
      handler.endDocument();
    }
  }

  @Override
  public void startPrefixMapping(String prefix, String uri) throws SAXException {
    for (DefaultHandler handler : handlers) {
      handler.startPrefixMapping(prefix, uri);
    }
  }

  @Override
  public void endPrefixMapping(String prefix) throws SAXException {
    for (DefaultHandler handler : handlers) {
      handler.endPrefixMapping(prefix);
    }
  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    for (DefaultHandler handler : handlers) {
      handler.startElement(uri, localName, qName, attributes);
    }
  }

  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException {
    for (DefaultHandler handler : handlers) {
      handler.endElement(uri, localName, qName);
    }
  }

  /**
   * Every handler receives the same array and range. Under SAX rules the parser may reuse that
   * buffer after the call returns, so a handler that keeps text must copy it.
   */
  @Override
  public void characters(char ch[], int start, int length) throws SAXException {
    for (DefaultHandler handler : handlers) {
      handler.characters(ch, start, length);
    }
  }

  @Override
  public void ignorableWhitespace(char ch[], int start, int length) throws SAXException {
    for (DefaultHandler handler : handlers) {
      handler.ignorableWhitespace(ch, start, length);
    }
  }

  @Override
  public void processingInstruction(String target, String data) throws SAXException {
    for (DefaultHandler handler : handlers) {
      handler.processingInstruction(target, data);
    }
  }

  @Override
  public void skippedEntity(String name) throws SAXException {
    for (DefaultHandler handler : handlers) {
      handler.skippedEntity(name);
    }
  }

  /**
   * DefaultHandler ignores warnings unless a handler overrides this method.
   */
  @Override
  public void warning(SAXParseException e) throws SAXException {
    for (DefaultHandler handler : handlers) {
      handler.warning(e);
    }
  }

  @Override
  public void error(SAXParseException e) throws SAXException {
    for (DefaultHandler handler : handlers) {
      handler.error(e);
    }
  }

  /**
   * DefaultHandler's fatalError rethrows the exception, so any handler that doesn't override it
   * ends the loop there, and the handlers after it never see the error.
   */
  @Override
  public void fatalError(SAXParseException e) throws SAXException {
    for (DefaultHandler handler : handlers) {
      handler.fatalError(e);
    }
  }
}
