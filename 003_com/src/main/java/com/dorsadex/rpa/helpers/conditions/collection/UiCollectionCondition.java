/*
 * Base for checks on an element collection: subclasses decide in apply, and fail turns a failed
 * check into an exception.
 */
package com.dorsadex.rpa.helpers.conditions.collection;

import com.dorsadex.rpa.helpers.UiElementCollection;

/**
 * A condition on a collection of page elements.
 */
public abstract class UiCollectionCondition {

	public abstract boolean apply(UiElementCollection collection);

	public void fail(UiElementCollection collection, String prefix) {
		// For example, prefix "have" with Size(3) on two elements gives "... should have size ==
		// 3, but its size is 2: " followed by the collection's text.
		throw new IllegalStateException("UI Elements collection should " + prefix + " " + toString()
				+ ", but its size is " + collection.size() + ": " + collection);
	}
}
