/*
 * Holds a named tag with case-insensitive attributes and a span [startIndex, endIndex) in a
 * document. Its text is either set directly or, when unset, cut from the attached document text by
 * the span. Equality and hashing use only the name, document text and span, so attributes,
 * explicit text and valueIndex do not affect them.
 */
package com.dorsadex.nlp.uima.util;

import java.util.Map;
import java.util.TreeMap;

public class Tag {
    private final String name;
    private final Map<String, String> attributes;
    private String text;
    private String documentText;
    private int startIndex;
    private int endIndex;
    /**
     * Starts at -1; only the setter changes it, and the copy constructor does not carry it over.
     */
    private int valueIndex = -1;
    
    public Tag(String name) {
        this(name, null);
    }
    
    public Tag(String name, Map<String, String> attributes) {
        this(name, null, attributes);
    }
    
    public Tag(String name, String text, Map<String, String> attributes) {
        this(name, text, attributes, 0, 0);
    }
    
    public Tag(String name, String text, Map<String, String> attributes, int startIndex, int endIndex) {
        this.name = name;
        this.text = text;
        // The given attributes are copied into the tag's own map, ordered by
        // String.CASE_INSENSITIVE_ORDER. So "Href" and "href" name one attribute, and later
        // changes to the caller's map do not reach the tag.
        this.attributes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (attributes != null) {
            this.attributes.putAll(attributes);
        }
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }
    
    public Tag(Tag tag) {
        // getText() stores the resolved text as explicit text, but documentText is not copied, so
        // the copy equals the original only when the original has no document text.
        this(tag.getName(), tag.getText(), tag.getAttributes(), tag.getStartIndex(), tag.getEndIndex());
    }
    
    public String getName() {
        return name;
    }
    
    public String getText() {
        if (text != null) {
            return text;
        }
        if (documentText != null) {
            // Example: documentText "hello world" with span 6..11 gives "world"; a span outside
            // the text makes substring throw.
            return documentText.substring(startIndex, endIndex);
        }
        return "";
    }
    
    public void setText(String text) {
        this.text = text;
    }
    
    public int getStartIndex() {
        return startIndex;
    }
    
    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }
    
    public int getEndIndex() {
        return endIndex;
    }
    
    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }
    
    public int getValueIndex() {
        return valueIndex;
    }
    
    public void setValueIndex(int valueIndex) {
        this.valueIndex = valueIndex;
    }
    
    @Override
    public int hashCode() {
        // The hash uses the same fields as equals, so it changes when documentText or the span
        // changes.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (documentText != null ? documentText.hashCode() : 0);
        result = 31 * result + startIndex;
        result = 31 * result + endIndex;
        return result;
    }
    
    public String getAttribute(String attrName) {
        return attributes.get(attrName);
    }
    
    public String putAttribute(String attrName, String attrValue) {
        // A null value removes the attribute instead of storing null, and the old value is
        // returned either way.
        if (attrValue == null) {
            return this.attributes.remove(attrName);
        }
        return this.attributes.put(attrName, attrValue);
    }
    
    public void removeAttribute(String attrName) {
        this.attributes.remove(attrName);
    }
    
    public Map<String, String> getAttributes() {
        // Returns the internal map itself, so changes made through it alter the tag's attributes
        // directly.
        return attributes;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Tag)) return false;
        
        Tag tag = (Tag) o;
        
        if (endIndex != tag.endIndex) return false;
        if (startIndex != tag.startIndex) return false;
        if (name != null ? !name.equals(tag.name) : tag.name != null) return false;
        return !(documentText != null ? !documentText.equals(tag.documentText) : tag.documentText != null);
        
    }
    
    @Override
    public String toString() {
        return "Tag{" +
                "name='" + name + '\'' +
                ", text='" + getText() + '\'' +
                ", startIndex=" + startIndex +
                ", endIndex=" + endIndex +
                '}';
    }
    
    public String getDocumentText() {
        return documentText;
    }
    
    public void setDocumentText(String documentText) {
        this.documentText = documentText;
    }
}
