/*
 * Passes when the collection holds at most the expected number of elements: with 2 expected, two
 * elements pass and three fail.
 */
package com.dorsadex.rpa.helpers.conditions.collection;

import com.dorsadex.rpa.helpers.UiElementCollection;

/**
 * The collection's size is less than or equal to the expected size.
 */
public class SizeLessThanOrEqual extends UiCollectionCondition {

	private final int expectedSize;

	public SizeLessThanOrEqual(int expectedSize) {
		this.expectedSize = expectedSize;
	}

	@Override
	public boolean apply(UiElementCollection collection) {
		return collection.size() <= expectedSize;
	}

	@Override
	public String toString() {
		return "size <= " + expectedSize;
	}
}
