/*
 * Passes when the collection holds at least the expected number of elements: with 2 expected, two
 * elements pass and one fails.
 */
package com.dorsadex.rpa.helpers.conditions.collection;

import com.dorsadex.rpa.helpers.UiElementCollection;

/**
 * The collection's size is greater than or equal to the expected size.
 */
public class SizeGreaterThanOrEqual extends UiCollectionCondition {

	private final int expectedSize;

	public SizeGreaterThanOrEqual(int expectedSize) {
		this.expectedSize = expectedSize;
	}

	@Override
	public boolean apply(UiElementCollection collection) {
		return collection.size() >= expectedSize;
	}

	@Override
	public String toString() {
		return "size >= " + expectedSize;
	}
}
