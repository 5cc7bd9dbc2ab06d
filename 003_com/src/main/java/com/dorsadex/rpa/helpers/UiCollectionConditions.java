package com.dorsadex.rpa.helpers;

import com.dorsadex.rpa.helpers.conditions.collection.Size;
import com.dorsadex.rpa.helpers.conditions.collection.SizeGreaterThan;
import com.dorsadex.rpa.helpers.conditions.collection.SizeGreaterThanOrEqual;
import com.dorsadex.rpa.helpers.conditions.collection.SizeLessThan;
import com.dorsadex.rpa.helpers.conditions.collection.SizeLessThanOrEqual;
import com.dorsadex.rpa.helpers.conditions.collection.SizeNotEqual;
import com.dorsadex.rpa.helpers.conditions.collection.UiCollectionCondition;

/**
 * Factory for collection size conditions. Each method returns a new condition object.
 */
@SuppressWarnings("unused")
public class UiCollectionConditions {

    private UiCollectionConditions() {
    }

    /**
     * One shared instance, created at class load, equal in meaning to size(0).
     */
    public static final UiCollectionCondition EMPTY_COLLECTION = size(0);

    /**
     * Returns a condition that a collection has a certain size.
     *
     * @param expectedSize the expected size of the collection.
     * @return the size condition.
     */
    public static UiCollectionCondition size(int expectedSize) {
        // The size is passed through unchanged. Negative values are not rejected here.
        return new Size(expectedSize);
    }

    /**
     * Returns a condition that the size of a collection is greater than a given value.
     *
     * @param expectedSize the size the collection must exceed.
     * @return the size condition.
     */
    public static UiCollectionCondition sizeGreaterThan(int expectedSize) {
        // The bound is strict, so sizeGreaterThan(0) is met by any non-empty collection, while
        // sizeGreaterThanOrEqual(0) is met by every collection.
        return new SizeGreaterThan(expectedSize);
    }

    /**
     * Returns a condition that the size of a collection is greater than or equal to a given value.
     *
     * @param expectedSize the minimal size of the collection.
     * @return the size condition.
     */
    public static UiCollectionCondition sizeGreaterThanOrEqual(int expectedSize) {
        return new SizeGreaterThanOrEqual(expectedSize);
    }

    /**
     * Returns a condition that the size of a collection is less than a given value.
     *
     * @param expectedSize the size the collection must stay below.
     * @return the size condition.
     */
    public static UiCollectionCondition sizeLessThan(int expectedSize) {
        // Also strict: sizeLessThan(1) is met only by an empty collection.
        return new SizeLessThan(expectedSize);
    }

    /**
     * Returns a condition that the size of a collection is less than or equal to a given value.
     *
     * @param expectedSize the maximum size of the collection.
     * @return the size condition.
     */
    public static UiCollectionCondition sizeLessThanOrEqual(int expectedSize) {
        return new SizeLessThanOrEqual(expectedSize);
    }

    /**
     * Returns a condition that the size of a collection is not equal to a given value.
     *
     * @param expectedSize the size the collection must not have.
     * @return the size condition.
     */
    public static UiCollectionCondition sizeNotEqual(int expectedSize) {
        return new SizeNotEqual(expectedSize);
    }
}
