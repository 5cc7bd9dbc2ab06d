/*
 * A serializable name-value pair that sorts by name, then value, and equals only an object of
 * exactly its class with the same fields.
 */
package com.dorsadex.vds.sdk.api.nlp.fe;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Objects;

/**
 * A named numeric feature. Ordering, equality and hash code read the fields only (subclasses may make
 * getValue unreadable).
 */
public class Feature implements Serializable, Comparable<Feature> {

    private static final long serialVersionUID = 1L;

    /**
     * Null names sort first instead of throwing.
     */
    private static final Comparator<String> NAME_ORDER = Comparator.nullsFirst(Comparator.naturalOrder());

    private final String name;
    private final double value;

    public Feature(String name, double value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public double getValue() {
        return value;
    }

    @Override
    public int compareTo(Feature other) {
        int byName = NAME_ORDER.compare(name, other.name);
        // E.g. (a, 1.0) sorts before (a, 2.0), which sorts before (b, 0.0); NaN sorts after every
        // other value.
        return byName != 0 ? byName : Double.compare(value, other.value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // A subclass instance never equals a plain Feature with the same fields, though compareTo
        // can return 0 for them.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Feature other = (Feature) o;
        // Double.compare makes NaN equal NaN and 0.0 differ from -0.0, consistent with hashCode.
        return Double.compare(value, other.value) == 0 && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, value);
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
