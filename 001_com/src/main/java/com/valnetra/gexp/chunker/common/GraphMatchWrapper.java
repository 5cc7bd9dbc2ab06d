/*
 * Carries the text of a sub-match to a predicate passed to GraphExpChunker.match, which receives
 * it typed as Object.
 */
package com.valnetra.gexp.chunker.common;

/**
 * What a predicate of {@link GraphExpChunker#match(com.valnetra.gexp.graph.matcher.GraphRegExp.Matcher, java.util.function.Predicate)}
 * is given: the text of a sub-match, from its first chunk's start to its last chunk's end.
 */
public class GraphMatchWrapper {

    private final String text;

    public GraphMatchWrapper(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
