/*
 * An immutable name-value pair compared by exact class, name and value; unlike Feature it is
 * neither Comparable nor Serializable.
 */
package com.dorsadex.vds.sdk.api.nlp.fe;

import java.util.Objects;

/**
 * A feature whose name is already the encoded id of the classifier's features encoder.
 */
public class UnifiedEncodedFeature {

    private final String name;
    private final double value;

    public UnifiedEncodedFeature(String name, double value) {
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
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            // Exact class match, so a subclass instance never equals a base instance with the same
            // fields.
            return false;
        }
        UnifiedEncodedFeature other = (UnifiedEncodedFeature) o;
        // NaN equals NaN and -0.0 differs from 0.0, matching the Double hash used below.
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
