/*
 * Passes when the collection size differs from the expected one: with 2 expected, one or three
 * elements pass and two fail.
 */
package com.dorsadex.rpa.helpers.conditions.collection;

import com.dorsadex.rpa.helpers.UiElementCollection;

/**
 * The collection's size differs from the expected size.
 */
public class SizeNotEqual extends UiCollectionCondition {

	private final int expectedSize;

	public SizeNotEqual(int expectedSize) {
		this.expectedSize = expectedSize;
	}

	@Override
	public boolean apply(UiElementCollection collection) {
		return collection.size() != expectedSize;
	}

	@Override
	public String toString() {
		return "size != " + expectedSize;
	}
}
