/*
 * Runs regular expressions over chunk graphs by backtracking in continuation-passing style. A
 * Matcher never returns results. Instead it builds each extended Path and hands it to a
 * Continuation that stands for the rest of the expression, and a true answer from that
 * continuation ends the whole search. Paths and Marks are immutable linked lists that share their
 * tails, so competing branches hold diverging paths without copying. findAll starts one search at
 * each distinct chunk start and keeps the first non-empty path the pattern completes.
 */
package com.valnetra.gexp.graph.matcher;

import com.valnetra.gexp.chunker.Chunk;
import com.valnetra.gexp.graph.ChunkGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * A regular expression over a chunk graph. A match is a run of chunks where each next chunk starts
 * at or after the end of the previous one and the text between them holds no letter or digit.
 * Matching backtracks like java.util.regex: alternatives in order, greedy quantifiers unless
 * reluctant.
 */
public class GraphRegExp {

    private final Matcher pattern;

    public GraphRegExp(Matcher pattern) {
        this.pattern = pattern;
    }

    /**
     * Scans like Matcher.find: the leftmost start first, each match holds at least one chunk, and
     * scanning resumes at the first chunk starting at or after the end of the previous match.
     */
    public List<Path> findAll(ChunkGraph graph) {
        List<Path> matches = new ArrayList<>();
        // Starts below this value lie inside the previous match and are skipped, which keeps
        // matches from overlapping.
        int resumeAt = 0;
        for (int start : graph.getStarts()) {
            if (start < resumeAt) {
                continue;
            }
            // A one-slot array lets the lambda pass the accepted path out, since a lambda can only
            // capture effectively final locals.
            Path[] found = new Path[1];
            if (pattern.match(graph, Path.at(start), path -> {
                // Rejecting an empty path forces backtracking into alternatives that consume a
                // chunk, so an all-optional pattern never matches nothing.
                if (path.count == 0) {
                    return false;
                }
                found[0] = path;
                return true;
            })) {
                matches.add(found[0]);
                // A match from 3 to 12 skips starts 3 through 11; start + 1 keeps the scan moving
                // when a zero-length chunk ends where it began.
                resumeAt = Math.max(found[0].end(), start + 1);
            }
        }
        return matches;
    }

    /**
     * What comes after a matcher; returns true when the whole expression has matched.
     */
    @FunctionalInterface
    public interface Continuation {
        boolean next(Path path);
    }

    public abstract static class Matcher {

        /**
         * The form of this quantifier that tries the fewest repetitions first.
         */
        public Matcher reluctant() {
            // Only Repeat overrides this, so calling it on any other matcher fails while the
            // expression is being built.
            throw new UnsupportedOperationException("Only a quantifier has a reluctant form: " + this);
        }

        /**
         * Tries every way this matcher can extend the path, in order of preference, handing each
         * to the continuation; stops at the first for which it returns true.
         */
        public abstract boolean match(ChunkGraph graph, Path path, Continuation next);
    }

    /**
     * An immutable partial match: the chunks matched so far, newest first, and the marks recorded
     * on the way.
     */
    public static final class Path {

        /** Where the first chunk must start, so also where the match starts. */
        public final int origin;
        /** The newest chunk, or null before the first one. */
        public final Chunk chunk;
        /**
         * The path one chunk shorter; a path extended only by a mark keeps the same previous path.
         */
        public final Path previous;
        /** The number of chunks matched. */
        public final int count;
        /** The newest mark, or null. */
        public final Mark mark;

        private Path(int origin, Chunk chunk, Path previous, int count, Mark mark) {
            this.origin = origin;
            this.chunk = chunk;
            this.previous = previous;
            this.count = count;
            this.mark = mark;
        }

        public static Path at(int origin) {
            return new Path(origin, null, null, 0, null);
        }

        public Path append(Chunk next) {
            // The new path shares every older link with this one, so branches that continue from
            // this path do not affect each other.
            return new Path(origin, next, this, count + 1, mark);
        }

        public Path withMark(String type, int start, int end) {
            // Only the mark list changes, so a mark never alters count, end() or where the next
            // chunk may start.
            return new Path(origin, chunk, previous, count, new Mark(type, start, end, mark));
        }

        /**
         * The end of the newest chunk; the origin before the first one.
         */
        public int end() {
            return chunk == null ? origin : chunk.end;
        }

        /**
         * The start of the first chunk matched after the given earlier path, or -1 if there is none.
         */
        public int startSince(Path earlier) {
            // earlier must be a prefix of this path, as when a matcher compares the path it
            // received with one its continuation receives.
            if (count <= earlier.count) {
                return -1;
            }
            Path path = this;
            // If earlier has 2 chunks and this path has 5, the walk stops at the path with 3
            // chunks, whose newest chunk is the first one added after earlier.
            while (path.count > earlier.count + 1) {
                path = path.previous;
            }
            return path.chunk.start;
        }
    }

    /**
     * A typed span recorded while matching; marks form a list, newest first.
     */
    public static final class Mark {
        public final String type;
        public final int start;
        public final int end;
        public final Mark previous;

        /**
         * Package-private, so code outside this package creates marks only through Path.withMark.
         */
        Mark(String type, int start, int end, Mark previous) {
            this.type = type;
            this.start = start;
            this.end = end;
            this.previous = previous;
        }
    }
}
