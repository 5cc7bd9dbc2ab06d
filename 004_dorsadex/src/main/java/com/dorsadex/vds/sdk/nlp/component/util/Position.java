/*
 * Value type for a character span, built from explicit offsets or from an element's begin and end.
 * It works as a map key or in sorted collections because equality, hashing and ordering all use
 * the same two fields.
 */
package com.dorsadex.vds.sdk.nlp.component.util;

import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Objects;

/**
 * A span {@code [begin, end)}, compared by value; ordered by begin, then end.
 */
public class Position implements Comparable<Position> {

    /**
     * These fields are not final, but no method here changes them, so hash keys stay stable.
     */
    private int begin;
    private int end;

    public Position(int begin, int end) {
        this.begin = begin;
        this.end = end;
    }

    public static Position of(Element element) {
        return new Position(element.getBegin(), element.getEnd());
    }

    public int getBegin() {
        return begin;
    }

    public int getEnd() {
        return end;
    }

    @Override
    public int compareTo(Position other) {
        // Orders by begin, then end: [2,5) sorts before [2,7), which sorts before [3,4).
        // Integer.compare avoids the overflow that subtraction could cause.
        return begin != other.begin ? Integer.compare(begin, other.begin) : Integer.compare(end, other.end);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Position)) {
            return false;
        }
        Position other = (Position) o;
        return begin == other.begin && end == other.end;
    }

    @Override
    public int hashCode() {
        return Objects.hash(begin, end);
    }

    @Override
    public String toString() {
        return "[" + begin + "," + end + ")";
    }
}
