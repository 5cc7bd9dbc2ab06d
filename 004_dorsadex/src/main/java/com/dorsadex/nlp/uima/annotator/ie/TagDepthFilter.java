/*
 * Adds two attributes to every element passing through this NekoHTML filter, its nesting depth and
 * its order of appearance, then forwards the event. The depth counter rises on each start and
 * falls after each end, so it relies on matched start/end pairs. The sequence counter only grows
 * during the parse; for example, `<html><body>` gives html depth 1, sequence 1 and body depth 2,
 * sequence 2.
 */
package com.dorsadex.nlp.uima.annotator.ie;

import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;
import org.cyberneko.html.filters.DefaultFilter;

public class TagDepthFilter extends DefaultFilter {
	public static final String TAG_DEPTH_ARTIFICIAL_ATTRIBUTE = "tag-depth-artificial";
	public static final String TAG_SEQUENTIAL_NUMBER_ARTIFICIAL_ATTRIBUTE = "tag-sequence-order-artificial";

	private static final String CDATA_ELEMENT = "CDATA";

	private final QName depthQName = new QName(null, TAG_DEPTH_ARTIFICIAL_ATTRIBUTE, TAG_DEPTH_ARTIFICIAL_ATTRIBUTE, null);
	private final QName sequenceQName = new QName(null, TAG_SEQUENTIAL_NUMBER_ARTIFICIAL_ATTRIBUTE, TAG_SEQUENTIAL_NUMBER_ARTIFICIAL_ATTRIBUTE, null);

	private int currentDepth = 0;
	private int currentSequence = 0;

	@Override
	public void startElement(QName element, XMLAttributes attributes, Augmentations augmentations) {
		currentDepth++;
		attributes.addAttribute(depthQName, CDATA_ELEMENT, String.valueOf(currentDepth));
		currentSequence++;
		attributes.addAttribute(sequenceQName, CDATA_ELEMENT, String.valueOf(currentSequence));
		super.startElement(element, attributes, augmentations);
	}

	@Override
	public void endElement(QName element, Augmentations augmentations) {
		super.endElement(element, augmentations);
		currentDepth--;
	}

	@Override
	public void emptyElement(QName element, XMLAttributes attributes, Augmentations augmentations) {
		// An empty element has no end event, so both counters are left unchanged and it is
		// labelled one level below the current element with the next sequence number; inside a
		// depth-2 element after sequence 5 it gets depth 3, sequence 6.
		attributes.addAttribute(depthQName, CDATA_ELEMENT, String.valueOf(currentDepth + 1));
		attributes.addAttribute(sequenceQName, CDATA_ELEMENT, String.valueOf(currentSequence + 1));
		super.emptyElement(element, attributes, augmentations);
	}
}
