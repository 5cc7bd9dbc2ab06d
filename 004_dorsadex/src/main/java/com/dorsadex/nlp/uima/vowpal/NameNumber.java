/*
 * Immutable name/value pair that renders itself in Vowpal Wabbit feature syntax.
 */
package com.dorsadex.nlp.uima.vowpal;

import java.io.Serializable;

/**
 * A Vowpal Wabbit feature: its encoded name and its value (null means 1).
 */
public class NameNumber implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final Number number;

    public NameNumber(String name, Number number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public Number getNumber() {
        return number;
    }

    @Override
    public String toString() {
        // Example: name "w" with 3 gives "w:3"; with null it gives just "w".
        return number == null ? name : name + ":" + number;
    }
}
