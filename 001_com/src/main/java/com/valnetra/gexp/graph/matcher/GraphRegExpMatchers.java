/*
 * Combines graph matchers into larger expressions: sequence, ordered alternation, optional and
 * bounded repetition. Each combinator wraps the continuation it receives instead of collecting
 * results, so backtracking comes from returning false back into an earlier matcher, which then
 * offers its next option. Repetition uses one recursive Repeat class for both greedy and reluctant
 * forms. reluctant turns a greedy Repeat into a reluctant one.
 */
package com.valnetra.gexp.graph.matcher;

import com.valnetra.gexp.graph.ChunkGraph;
import com.valnetra.gexp.graph.matcher.GraphRegExp.Continuation;
import com.valnetra.gexp.graph.matcher.GraphRegExp.Matcher;
import com.valnetra.gexp.graph.matcher.GraphRegExp.Path;

/**
 * Combinators of graph matchers.
 */
public class GraphRegExpMatchers {

    private GraphRegExpMatchers() {
    }  // static only

    /**
     * The matchers in order.
     */
    public static Matcher seq(Matcher... matchers) {
        return new Matcher() {
            @Override
            public boolean match(ChunkGraph graph, Path path, Continuation next) {
                return matchFrom(0, graph, path, next);
            }

            private boolean matchFrom(int i, ChunkGraph graph, Path path, Continuation next) {
                if (i == matchers.length) {
                    return next.next(path);
                }
                // For seq(a, b), a's continuation runs b on each path a proposes, and b's
                // continuation is the caller's next; a false from b makes a try its next option.
                return matchers[i].match(graph, path, p -> matchFrom(i + 1, graph, p, next));
            }
        };
    }

    /**
     * The first of the alternatives, in the given order, that lets the whole expression match.
     */
    public static Matcher or(Matcher... matchers) {
        return new Matcher() {
            @Override
            public boolean match(ChunkGraph graph, Path path, Continuation next) {
                for (Matcher matcher : matchers) {
                    // Each alternative gets the same input path and the same continuation, so a
                    // later one is tried only after an earlier one's options are all used up.
                    if (matcher.match(graph, path, next)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    /**
     * Zero or one, greedy.
     */
    public static Matcher opt(Matcher matcher) {
        // Being a Repeat, it also supports reluctant(), which prefers skipping the matcher.
        return times(matcher, 0, 1);
    }

    /**
     * From min to max repetitions, greedy.
     */
    public static Matcher times(Matcher matcher, int min, int max) {
        return new Repeat(matcher, min, max, true);
    }

    private static final class Repeat extends Matcher {
        private final Matcher matcher;
        private final int min;
        private final int max;
        private final boolean greedy;

        Repeat(Matcher matcher, int min, int max, boolean greedy) {
            this.matcher = matcher;
            this.min = min;
            this.max = max;
            this.greedy = greedy;
        }

        @Override
        public Matcher reluctant() {
            return new Repeat(matcher, min, max, false);
        }

        @Override
        public boolean match(ChunkGraph graph, Path path, Continuation next) {
            return repeat(0, graph, path, next);
        }

        /**
         * done counts completed repetitions. With times(m, 1, 2), a greedy search tries m, then m
         * again, and only then offers the path to next, backing off one repetition at a time on
         * failure.
         */
        private boolean repeat(int done, ChunkGraph graph, Path path, Continuation next) {
            // A reluctant repeat offers the shortest acceptable path first and adds another
            // repetition only if the rest fails.
            if (!greedy && done >= min && next.next(path)) {
                return true;
            }
            // Once min is reached, a repetition that matched no chunk ends the loop.
            if (done < max && matcher.match(graph, path,
                    p -> (p.count > path.count || done < min) && repeat(done + 1, graph, p, next))) {
                return true;
            }
            // A greedy repeat offers the current path only after every longer option has failed.
            return greedy && done >= min && next.next(path);
        }
    }
}
