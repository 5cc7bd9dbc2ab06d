/*
 * Passes when the collection holds strictly more elements than expected: with 2 expected, three
 * elements pass and two fail.
 */
package com.dorsadex.rpa.helpers.conditions.collection;

import com.dorsadex.rpa.helpers.UiElementCollection;

/**
 * The collection's size is greater than the expected size.
 */
public class SizeGreaterThan extends UiCollectionCondition {

	private final int expectedSize;

	public SizeGreaterThan(int expectedSize) {
		this.expectedSize = expectedSize;
	}

	@Override
	public boolean apply(UiElementCollection collection) {
		return collection.size() > expectedSize;
	}

	@Override
	public String toString() {
		return "size > " + expectedSize;
	}
}
