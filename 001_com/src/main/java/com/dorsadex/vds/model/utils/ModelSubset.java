/*
 * Immutable pair of bounds that selects a slice of a model's inputs; both ends are stored exactly
 * as given, with no checks.
 */
package com.dorsadex.vds.model.utils;

/**
 * A 1-based, inclusive index range of a model's input list.
 */
public class ModelSubset {

    private final int from;
    private final int to;

    public ModelSubset(int from, int to) {
        this.from = from;
        this.to = to;
    }

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }
}
