package com.dorsadex.rpa.helpers;

import com.google.common.collect.Collections2;
import com.dorsadex.rpa.helpers.conditions.UiCondition;
import com.dorsadex.rpa.helpers.conditions.collection.UiCollectionCondition;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;

/**
 * List of UiElement wrappers over WebElements. Reads go straight to the backing list, and the
 * collection is returned as-is from the check and wait methods so calls can be chained.
 */
public class UiElementCollection extends AbstractList<UiElement> {

	protected List<UiElement> elements;

	@SuppressWarnings("unused")
	private UiElementCollection() {
		elements = new ArrayList<>();
	}

	protected UiElementCollection(Collection<? extends WebElement> uiElements) {
		this.elements = new ArrayList<>();
		for (WebElement elem : uiElements) {
			// Each WebElement goes through RPA.$ so the backing list holds UiElement entries, in
			// the source collection's iteration order.
			elements.add(RPA.$(elem));
		}
	}

	@Override
	public UiElement get(int index) {
		return elements.get(index);
	}

	/**
	 * Get the first UI element (if exists)
	 *
	 * @return the first UI element or <b>null</b>
	 */
	public UiElement first() {
		// An empty collection gives null here rather than an IndexOutOfBoundsException.
		if (!elements.isEmpty()) {
			return get(0);
		}
		return null;
	}

	/**
	 * Get the last UI element (if exists)
	 *
	 * @return the last UI element or <b>null</b>
	 */
	public UiElement last() {
		// An empty collection gives null; otherwise the index is size() - 1.
		if (!elements.isEmpty()) {
			return get(size() - 1);
		}
		return null;
	}

	@Override
	public int size() {
		return elements.size();
	}

	/**
	 * Check that UI Element collection size corresponds to specific {@code expectedSize} size
	 * @param expectedSize Expected UI Element collection size
	 * @return this if UI collection meets expected size
	 */
	public UiElementCollection shouldHaveSize(int expectedSize) {
		return shouldHave(UiCollectionConditions.size(expectedSize));
	}

	/**
	 * Check UI collection condition
	 * @param conditions UI collection condition
	 * @return this if such condition is satisfied
	 */
	public UiElementCollection shouldBe(UiCollectionCondition... conditions) {
		return should("be", conditions);
	}

	/**
	 * Check UI Element condition
	 * @param conditions UI element condition
	 * @return this if such condition is satisfied
	 */
	public UiElementCollection shouldHave(UiCollectionCondition... conditions) {
		return should("have", conditions);
	}

	/**
	 * Conditions are checked in the given order, and each unmet one is handed to its own fail with
	 * the prefix. Passing no conditions returns this without any check.
	 */
	protected UiElementCollection should(String prefix, UiCollectionCondition... conditions) {
		for (UiCollectionCondition condition : conditions) {
			if (!condition.apply(this)) {
				condition.fail(this, prefix);
			}
		}
		return this;
	}

	/**
	 * This mirrors should: fail is called for each condition that does match.
	 */
	protected UiElementCollection shouldNot(String prefix, UiCollectionCondition... conditions) {
		for (UiCollectionCondition condition : conditions) {
			if (condition.apply(this)) {
				condition.fail(this, prefix);
			}
		}
		return this;
	}

	/**
	 * Wait until the collection matches the condition.
	 *
	 * @param condition the condition
	 * @return this collection
	 */
	public UiElementCollection waitUntil(UiCollectionCondition condition) {
		return waitUntil(condition, RPA.getFluentWaitTimeout());
	}

	/**
	 * Wait until the collection matches the condition.
	 *
	 * @param condition the condition
	 * @param timeoutMilliseconds timeout in milliseconds
	 * @return this collection
	 */
	public UiElementCollection waitUntil(UiCollectionCondition condition, long timeoutMilliseconds) {
		return waitUntil(condition, timeoutMilliseconds, RPA.getFluentWaitPollingInterval());
	}

	/**
	 * Wait until the collection matches the condition.
	 *
	 * @param condition the condition
	 * @param timeoutMilliseconds timeout in milliseconds
	 * @param pollingIntervalMilliseconds polling interval in milliseconds
	 * @return this collection
	 */
	public UiElementCollection waitUntil(UiCollectionCondition condition, long timeoutMilliseconds, long pollingIntervalMilliseconds) {
		// The do-while checks at least once, even with a zero timeout. A sleep follows every miss,
		// so the wait can run past the timeout by up to one polling interval. For example, a
		// timeout of 4000 with polling of 1000 checks near 0, 1000, 2000 and 3000, then once more
		// through should at about 4000.
		long startTime = System.currentTimeMillis();
		do {
			if (condition.apply(this)) return this;
			RPA.sleep(pollingIntervalMilliseconds);
		} while (System.currentTimeMillis() - startTime < timeoutMilliseconds);
		// This final check happens after the timeout, so a condition met at the last moment still
		// returns this.
		return should("be", condition); // lets the condition report the failure
	}

	/**
	 * Wait while the collection matches the condition.
	 *
	 * @param condition the condition
	 * @return this collection
	 */
	public UiElementCollection waitWhile(UiCollectionCondition condition) {
		return waitWhile(condition, RPA.getFluentWaitTimeout());
	}

	/**
	 * Wait while the collection matches the condition.
	 *
	 * @param condition the condition
	 * @param timeoutMilliseconds timeout in milliseconds
	 * @return this collection
	 */
	public UiElementCollection waitWhile(UiCollectionCondition condition, long timeoutMilliseconds) {
		return waitWhile(condition, timeoutMilliseconds, RPA.getFluentWaitPollingInterval());
	}

	/**
	 * Wait while the collection matches the condition.
	 *
	 * @param condition the condition
	 * @param timeoutMilliseconds timeout in milliseconds
	 * @param pollingIntervalMilliseconds polling interval in milliseconds
	 * @return this collection
	 */
	public UiElementCollection waitWhile(UiCollectionCondition condition, long timeoutMilliseconds, long pollingIntervalMilliseconds) {
		// This uses the same timing as waitUntil, with the test inverted: it returns as soon as
		// the condition stops matching.
		long startTime = System.currentTimeMillis();
		do {
			if (!condition.apply(this)) return this;
			RPA.sleep(pollingIntervalMilliseconds);
		} while (System.currentTimeMillis() - startTime < timeoutMilliseconds);
		return shouldNot("not be", condition); // lets the condition report the failure
	}

	/**
	 * Filtering the current set of elements to a set containing only those elements that matches the expected condition.
	 * @param condition UI element condition
	 * @return filtered UI element collection
	 */
	public UiElementCollection filter(UiCondition condition) {
		// Collections2.filter keeps the matching elements in their current order, and RPA.$$
		// builds the returned collection from them.
		return RPA.$$(Collections2.filter(elements, condition));
	}

	/**
	 * An alias for filter(condition)
	 * @param condition UI element condition
	 * @return filtered UI element collection
	 */
	public UiElementCollection filterBy(UiCondition condition) {
		return filter(condition);
	}

	/**
	 * The opposite of {@link UiElementCollection#filter(UiCondition)}},
	 * it filtters the current set of elements to a set containing only those elements that DO NOT match the condition
	 * @param condition UI element condition
	 * @return filtered UI element collection
	 */
	public UiElementCollection exclude(UiCondition condition) {
		return filter(UiConditions.not(condition));
	}

	/**
	 * An alias for exclude(condition)
	 * @param condition UI element condition
	 * @return filtered UI element collection
	 */
	public UiElementCollection excludeWith(UiCondition condition) {
		return exclude(condition);
	}

	/**
	 * @see {@link #filter(UiCondition)}).
	 * @param condition UI element condition
	 * @return matched UI element (or NULL)
	 */
	public UiElement find(UiCondition condition) {
		// The result is the first match in list order, or null when nothing matches.
		UiElementCollection filter = filter(condition);
		if (filter.isEmpty()) {
			return null;
		} else {
			return filter.get(0);
		}
	}

	/**
	 * An alias for find(condition)
	 * @param condition UI element condition
	 * @return matched UI element (or NULL)
	 */
	public UiElement findBy(UiCondition condition) {
		return find(condition);
	}

	/**
	 * Retrieve text from UI collection
	 * @return Text collection
	 */
	public String[] getTexts() {
		return getTexts(elements);
	}

	/**
	 * The array length always equals elements.size(), and slots are filled in iteration order.
	 */
	public static String[] getTexts(Collection<? extends WebElement> elements) {
		String[] texts = new String[elements.size()];
		int i = 0;
		for (WebElement element : elements) {
			texts[i++] = getText(element);
		}
		return texts;
	}

	/**
	 * Extract UI element text
	 * @param element UI element
	 * @return UI element text
	 */
	private static String getText(WebElement element) {
		try {
			return element.getText();
		} catch (WebDriverException elementDisappeared) {
			return elementDisappeared.toString();
		}
	}

	public static String elementsToString(List<? extends WebElement> elements) {
		// Null and empty have their own fixed renderings. Two elements render as
		// "[\n\tA,\n\tB\n]", one per tab-indented line.
		if (elements == null) return "[not loaded yet...]";
		if (elements.isEmpty()) return "[]";

		StringBuilder sb = new StringBuilder(256);
		sb.append("[\n\t");
		for (int i = 0; i < elements.size(); i++) {
			if (i > 0) {
				sb.append(",\n\t");
			}
			sb.append(RPA.$(elements.get(i)));
		}
		sb.append("\n]");

		return sb.toString();
	}

	/**
	 * These iterators come from the backing ArrayList. Their remove, set and add therefore change
	 * this collection directly.
	 */
	@Override
	public Iterator<UiElement> iterator() {
		return elements.iterator();
	}

	@Override
	public ListIterator<UiElement> listIterator() {
		return elements.listIterator();
	}

	@Override
	public ListIterator<UiElement> listIterator(int index) {
		return elements.listIterator(index);
	}

	@Override
	public String toString() {
		// Any exception raised while rendering becomes "[message]", so toString does not propagate
		// it.
		try {
			return elementsToString(elements);
		} catch (Exception e) {
			return String.format("[%s]", e.getMessage());
		}
	}
}
