/*
 * Builds matchers that accept a sub-match only if a regular expression finds or fails to find text
 * within it, by wrapping GraphExpChunker.match.
 */
package com.valnetra.gexp.chunker.common.typedef;

import com.valnetra.gexp.chunker.common.GraphExpChunker;
import com.valnetra.gexp.chunker.common.GraphMatchWrapper;
import com.valnetra.gexp.graph.matcher.GraphRegExp;

import java.util.regex.Pattern;

/**
 * Text tests on graph matchers.
 */
public class GraphUtils {

    private GraphUtils() {
    }  // static only

    /**
     * Matches where the matcher matches and its text, gaps included, contains a find of the regex.
     */
    public static GraphRegExp.Matcher regexp(String regex, GraphRegExp.Matcher matcher) {
        // Compiled once when the matcher is built, so an invalid regex throws a
        // PatternSyntaxException here and not during matching.
        Pattern pattern = Pattern.compile(regex);
        // find, not matches, is used, so "\\d" accepts any sub-match that contains a digit
        // anywhere, including inside the gaps between chunks.
        return GraphExpChunker.match(matcher, given -> pattern.matcher(((GraphMatchWrapper) given).getText()).find());
    }

    /**
     * Matches where the matcher matches and its text, gaps included, contains no find of the regex.
     */
    public static GraphRegExp.Matcher regexpNot(String regex, GraphRegExp.Matcher matcher) {
        Pattern pattern = Pattern.compile(regex);
        // The same search negated; an empty sub-match has no find for a regex that needs a
        // character, so it passes.
        return GraphExpChunker.match(matcher, given -> !pattern.matcher(((GraphMatchWrapper) given).getText()).find());
    }
}
