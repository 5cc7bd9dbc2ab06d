/*
 * Finds spans in a text by running a graph regular expression over the chunks already attached to
 * it, and turns each match into new chunks. chunk builds a ChunkGraph from the text and lets
 * GraphRegExp.findAll pick non-overlapping matches. It then converts each match, and every mark
 * recorded along the match, into chunks, deduplicated by type and span. The static factories build
 * the matchers used in such expressions: one that matches chunks of one type, one that filters a
 * sub-match by a predicate on its text, and one that records a marked span. The chunks are
 * returned in the sorted set from Chunkers.newSet.
 */
package com.valnetra.gexp.chunker.common;

import com.valnetra.gexp.chunker.Chunk;
import com.valnetra.gexp.chunker.Chunker;
import com.valnetra.gexp.chunker.Chunkers;
import com.valnetra.gexp.chunker.TextWithChunks;
import com.valnetra.gexp.graph.ChunkGraph;
import com.valnetra.gexp.graph.matcher.GraphRegExp;
import com.valnetra.gexp.graph.matcher.GraphRegExp.Continuation;
import com.valnetra.gexp.graph.matcher.GraphRegExp.Path;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A chunker that matches a graph regular expression over the chunks already in the text (those of
 * earlier pipeline stages). Each match gives a chunk of the chunker's type from the first to the
 * last matched chunk, plus a chunk for every mark on the way. The chunks are returned, not added to
 * the text.
 */
public class GraphExpChunker implements Chunker {

    private static final Logger logger = LoggerFactory.getLogger(GraphExpChunker.class);

    private final String chunkType;
    private final GraphRegExp pattern;
    // Mark types whose chunks are returned; none given means all.
    private final Set<String> markTypes;
    /**
     * Off by default; setDebugString switches it on after construction.
     */
    private boolean debugString;

    public GraphExpChunker(String chunkType, GraphRegExp.Matcher pattern, String... markTypes) {
        this.chunkType = chunkType;
        this.pattern = new GraphRegExp(pattern);
        // An empty markTypes array leaves the set empty, which the chunk method treats as keeping
        // every mark.
        this.markTypes = new HashSet<>(Arrays.asList(markTypes));
    }

    /**
     * With debug strings on, every match is logged at debug level.
     */
    public GraphExpChunker setDebugString(boolean debugString) {
        this.debugString = debugString;
        return this;
    }

    @Override
    public Collection<Chunk> chunk(TextWithChunks text) {
        // Collects the result; spans below guard it against duplicates, so the set itself never
        // has to compare equal chunks.
        SortedSet<Chunk> res = Chunkers.newSet();
        // Chunks are never hashed (Chunk.hashCode goes through the whole text); spans are keyed by string.
        Set<String> spans = new HashSet<>();
        // findAll already returns matches that do not overlap, in order of start.
        for (Path match : pattern.findAll(new ChunkGraph(text))) {
            // The whole match runs from the origin to the end of its last chunk, typed with this
            // chunker's type.
            add(res, spans, text, chunkType, match.origin, match.end());
            // Marks are walked newest first, so inner or later marks come before earlier ones; the
            // sorted set decides the final order.
            for (GraphRegExp.Mark mark = match.mark; mark != null; mark = mark.previous) {
                if (markTypes.isEmpty() || markTypes.contains(mark.type)) {
                    add(res, spans, text, mark.type, mark.start, mark.end);
                }
            }
            // Checking both flags first means the substring and end-of-line replacement are built
            // only when they will be logged.
            if (debugString && logger.isDebugEnabled()) {
                logger.debug("{} ({},{}): {}", chunkType, match.origin, match.end(),
                        Chunkers.replaceEol(text.text.substring(match.origin, match.end())));
            }
        }
        return res;
    }

    private static void add(SortedSet<Chunk> res, Set<String> spans, TextWithChunks text, String type, int start, int end) {
        // A key such as "NAME:4:9" is added once, so a mark equal to the whole match, or repeated
        // across matches, yields one chunk.
        if (spans.add(type + ':' + start + ':' + end)) {
            res.add(new Chunk(text, type, start, end));
        }
    }

    /**
     * Matches one chunk of the given type.
     */
    public static GraphRegExp.Matcher match(String chunkType) {
        return new GraphRegExp.Matcher() {
            @Override
            public boolean match(ChunkGraph graph, Path path, Continuation next) {
                // The first chunk starts where the match starts; a next one after the previous end,
                // with no letter or digit in between.
                int from = path.count == 0 ? path.origin : path.end();
                // For example, if the previous chunk ends at 10 and the text continues with ", x"
                // at index 10, then nextWordChar(10) is 12, so chunks starting at 10, 11 or 12 can
                // follow.
                int to = path.count == 0 ? path.origin : graph.nextWordChar(from);
                // Candidates are tried in start order, then end order. The first one whose
                // continuation succeeds wins, which is how backtracking prefers earlier and
                // shorter chunks.
                for (Chunk chunk : graph.chunksStartingIn(chunkType, from, to)) {
                    if (next.next(path.append(chunk))) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public String toString() {
                return chunkType;
            }
        };
    }

    /**
     * Matches where the matcher matches and the predicate accepts a {@link GraphMatchWrapper} of
     * the matched text. The predicate sees only what the matcher has accepted.
     */
    public static GraphRegExp.Matcher match(GraphRegExp.Matcher matcher, Predicate<Object> predicate) {
        return new GraphRegExp.Matcher() {
            @Override
            public boolean match(ChunkGraph graph, Path path, Continuation next) {
                // The predicate runs on the sub-match before the rest of the expression is tried,
                // and a rejection makes the inner matcher backtrack to its next option.
                return matcher.match(graph, path,
                        p -> predicate.test(new GraphMatchWrapper(matchedText(graph, path, p))) && next.next(p));
            }
        };
    }

    /**
     * Matches like the matcher; when the whole expression matches, the span it matched also
     * becomes a chunk of the given type.
     */
    public static MarkMatcher mark(String type, GraphRegExp.Matcher matcher) {
        return new MarkMatcher(type, matcher);
    }

    /**
     * The text from the first chunk matched after {@code before} to the last chunk of
     * {@code after}, gaps included; empty if no chunk was matched.
     */
    static String matchedText(ChunkGraph graph, Path before, Path after) {
        // before must be a prefix of after; the result runs from the first chunk after before to
        // the end of after's newest chunk.
        int start = after.startSince(before);
        return start < 0 ? "" : graph.getText().substring(start, after.end());
    }

    /**
     * Records the span matched by an inner matcher as a mark on the path, which chunk later turns
     * into a chunk of the mark's type.
     */
    public static class MarkMatcher extends GraphRegExp.Matcher {
        private final String type;
        private final GraphRegExp.Matcher matcher;

        public MarkMatcher(String type, GraphRegExp.Matcher matcher) {
            this.type = type;
            this.matcher = matcher;
        }

        @Override
        public boolean match(ChunkGraph graph, Path path, Continuation next) {
            return matcher.match(graph, path, p -> {
                // If the inner matcher consumed no chunk, start is -1 and no mark is added, so an
                // empty optional part leaves no zero-length chunk.
                int start = p.startSince(path);
                // Marks live on the path, so a branch that is backtracked away drops its marks
                // with it.
                return next.next(start < 0 ? p : p.withMark(type, start, p.end()));
            });
        }
    }
}
