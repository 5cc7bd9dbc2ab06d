/*
 * Turns SAX events into a flat text buffer and a list of Tag spans whose start and end indexes are
 * offsets into that text. Each start event records the current text length, may absorb an earlier
 * adjacent tag of the same kind, and pushes the tag onto a stack; each end event pops that stack,
 * so events must be properly nested. Subclasses follow the process through the startTag,
 * restartTag and endTag hooks.
 */
package com.dorsadex.nlp.uima.annotator.ie;

import com.dorsadex.nlp.uima.docparser.IeTagUtil;
import com.dorsadex.nlp.uima.util.Tag;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handles tags during parsing process.
 * Augments SAX-like hierarchy of org.xml.sax.helpers.DefaultHandler by providing `startTag` and `endTag` events, similar to parsed MD or HTML syntax tree.
 */
public class TagHandler extends DefaultHandler implements IeParser.ParseResult {
	/**
	 * characters drops text while one of these is the most recently started element; they are
	 * compared with the lowercased element name.
	 */
	protected static final List<String> IGNORE_TAGS = Arrays.asList("meta", "style", "script", "title");

	private final List<Tag> tags = new ArrayList<>();
	private final Deque<Tag> openTags = new ArrayDeque<>();
	private final StringBuilder text = new StringBuilder();
	protected String curTagName;

	/**
	 * endTag appends a space after each of these names, matched case-sensitively against the name
	 * as the parser gave it, so adjacent blocks do not run together in the text.
	 */
	private static final Set<String> TAGS_WITH_EXTRA_SPACES = new TreeSet<>();
	static {
		TAGS_WITH_EXTRA_SPACES.add("block");
		TAGS_WITH_EXTRA_SPACES.add("formatting");
		TAGS_WITH_EXTRA_SPACES.add("line");
		TAGS_WITH_EXTRA_SPACES.add("p");
		TAGS_WITH_EXTRA_SPACES.add("par");
		TAGS_WITH_EXTRA_SPACES.add("pre");
		TAGS_WITH_EXTRA_SPACES.add("rect");
		TAGS_WITH_EXTRA_SPACES.add("region");
		TAGS_WITH_EXTRA_SPACES.add("td");
		TAGS_WITH_EXTRA_SPACES.add("text");
		TAGS_WITH_EXTRA_SPACES.add("tr");
	}

	private static boolean isTagWithExtraSpaces(String tagName) {
		return TAGS_WITH_EXTRA_SPACES.contains(tagName);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		Map<String, String> attributesMap = new LinkedHashMap<String, String>();
		for (int i = 0; i < attributes.getLength(); i++) {
			final String attrName = attributes.getLocalName(i);
			attributesMap.put(attrName, attributes.getValue(i));
		}
		this.curTagName = localName.toLowerCase();
		Tag tag = new Tag(localName, attributesMap);
		tag.setStartIndex(textLength());
		// Merging runs before the tag is pushed and listed, so the backward scan never meets the
		// new tag itself.
		mergeWithPreviousTag(tag);
		openTags.push(tag);
		tags.add(tag);
		startTag(tag);
	}

	/**
	 * Only tags with an order from IeTagUtil take part. It walks earlier tags from newest to
	 * oldest, moving a cursor back over whitespace and over alien tags that start or end at it. A
	 * tag with the same name, order and extraction kind that ends exactly at the cursor is
	 * absorbed: the new tag takes its start and the larger depth and sequence values, and the old
	 * tag is removed and passed to restartTag. With text "foo " and a matching tag on [0,3], a new
	 * tag at 4 steps back to 3 and starts at 0.
	 */
	private void mergeWithPreviousTag(Tag tag) {
		Integer order = IeTagUtil.getTagOrder(tag);
		if (order != null) {
			scan:
			for (int startIndex = tag.getStartIndex(), j = tags.size() - 1; j >= 0; j--) {
				Tag tag2 = tags.get(j);
				while (true) {
					if (startIndex == tag2.getEndIndex() || startIndex == tag2.getStartIndex()) {
						if (IeTagUtil.isAlienTag(tag2)) {
							startIndex = tag2.getStartIndex();
						} else if (tag.getName().equals(tag2.getName())
								&& areExtractionTagsCompatible(tag, tag2) && order.equals(IeTagUtil.getTagOrder(tag2))
								&& startIndex == tag2.getEndIndex()) {
							tag.setStartIndex(tag2.getStartIndex());

							String depth = tag.getAttribute(TagDepthFilter.TAG_DEPTH_ARTIFICIAL_ATTRIBUTE);
							String depth2;
							if ((depth2 = tag2.getAttribute(TagDepthFilter.TAG_DEPTH_ARTIFICIAL_ATTRIBUTE)) != null) {
								if ((depth == null) || (Integer.valueOf(depth2) > Integer.valueOf(depth))) {
									tag.putAttribute(TagDepthFilter.TAG_DEPTH_ARTIFICIAL_ATTRIBUTE, depth2);
								}
							}

							String sequence = tag.getAttribute(TagDepthFilter.TAG_SEQUENTIAL_NUMBER_ARTIFICIAL_ATTRIBUTE);
							String sequence2;
							if ((sequence2 = tag2.getAttribute(TagDepthFilter.TAG_SEQUENTIAL_NUMBER_ARTIFICIAL_ATTRIBUTE)) != null) {
								if ((sequence == null) || (Integer.valueOf(sequence2) > Integer.valueOf(sequence))) {
									tag.putAttribute(TagDepthFilter.TAG_SEQUENTIAL_NUMBER_ARTIFICIAL_ATTRIBUTE, sequence2);
								}
							}

							tags.remove(tag2);
							restartTag(tag2);
							break scan;
						}
					} else if (startIndex > 0 && Character.isWhitespace(text.charAt(startIndex - 1))) {
						startIndex--;
						continue;
					} else {
						break scan;
					}
					// A touching tag that is neither alien nor mergeable ends only this inner
					// loop, and the scan goes on with the next earlier tag.
					break;
				}
			}
		}
	}

	/**
	 * Either neither tag is an extraction tag, or both are machine extraction tags, or both are
	 * gold ones; any other mix blocks a merge.
	 */
	private static boolean areExtractionTagsCompatible(Tag tag1, Tag tag2) {
		return (!IeTagUtil.isExtractionTag(tag1) && !IeTagUtil.isExtractionTag(tag2)
			|| IeTagUtil.isMachineExtractionTag(tag1) && IeTagUtil.isMachineExtractionTag(tag2)
			|| IeTagUtil.isGoldExtractionTag(tag1) && IeTagUtil.isGoldExtractionTag(tag2));
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		Tag tag = openTags.pop();
		// The end index is set before endTag runs, so any space endTag appends lies outside this
		// tag's span.
		tag.setEndIndex(textLength());
		endTag(tag);
	}

	@Override
	public void characters(char ch[], int start, int length) throws SAXException {
		if (!IGNORE_TAGS.contains(curTagName)) {
			text.append(ch, start, length);
		}
	}

	@Override
	public void ignorableWhitespace(char ch[], int start, int length) throws SAXException {
		text.append(ch, start, length);
	}

	private int textLength() {
		return text.length();
	}

	protected void startTag(Tag tag) {
	}

	/**
	 * Called when this tag is merged into a following tag.
	 */
	protected void restartTag(Tag tag) {
	}

	protected void endTag(Tag tag) {
		String name = tag.getName();
		if (isTagWithExtraSpaces(name)) {
			text.append(' ');
		}
	}

	@Override
	public List<Tag> getTags() {
		return tags;
	}

	@Override
	public String getText() {
		return text.toString();
	}
}
