/*
 * Builds a read-only index over the chunks of a text so that graph matching can look chunks up by
 * type and start offset. The constructor drops chunks whose offsets fall outside the text, groups
 * the rest by type, and records the distinct starts. It also precomputes, for each offset, the
 * next letter or digit. findAll walks getStarts, and matchers call chunksStartingIn and
 * nextWordChar to find which chunk may come next. Nothing changes after construction.
 */
package com.valnetra.gexp.graph;

import com.valnetra.gexp.chunker.Chunk;
import com.valnetra.gexp.chunker.TextWithChunks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chunks of a text seen as a graph: each chunk is an edge from its start to its end offset.
 * Chunks are indexed by type (chunks themselves are never hashed), each list ordered by start.
 */
public final class ChunkGraph {

    private final String text;
    /**
     * Each list keeps the order in which getChunks yields the chunks; the binary search below
     * relies on that order being by start.
     */
    private final Map<String, List<Chunk>> chunksByType = new HashMap<>();
    private final int[] starts;
    // nextWordChar[i] is the first index >= i holding a letter or digit, or the text length.
    private final int[] nextWordChar;

    public ChunkGraph(TextWithChunks textWithChunks) {
        this.text = textWithChunks.text;
        List<Integer> startList = new ArrayList<>();
        for (Chunk chunk : textWithChunks.getChunks()) {
            // A group that took no part in a regexp match leaves offsets of -1; such chunks are no edges.
            if (chunk.start < 0 || chunk.end < chunk.start || chunk.end > text.length()) {
                continue;
            }
            chunksByType.computeIfAbsent(chunk.type, t -> new ArrayList<>()).add(chunk);
            // Only neighbouring equal starts are dropped, so starts is distinct and ascending only
            // when the chunks arrive ordered by start.
            if (startList.isEmpty() || startList.get(startList.size() - 1) != chunk.start) {
                startList.add(chunk.start);
            }
        }
        starts = startList.stream().mapToInt(Integer::intValue).toArray();
        // One extra slot, so that nextWordChar(text.length()), asked after a chunk ending at the
        // text's end, is still in range.
        nextWordChar = new int[text.length() + 1];
        nextWordChar[text.length()] = text.length();
        for (int i = text.length() - 1; i >= 0; i--) {
            // Filled from the right: for "a, b" the table is [0, 3, 3, 3, 4], so 4, the text
            // length, means no word character follows.
            nextWordChar[i] = Character.isLetterOrDigit(text.charAt(i)) ? i : nextWordChar[i + 1];
        }
    }

    public String getText() {
        return text;
    }

    /**
     * The distinct chunk starts, ascending.
     */
    public int[] getStarts() {
        return starts;
    }

    /**
     * The first offset at or after pos that holds a letter or digit, or the text length.
     */
    public int nextWordChar(int pos) {
        // pos must lie in [0, text length]; a larger value is outside the table.
        return nextWordChar[pos];
    }

    /**
     * Chunks of the given type whose start lies in [from, to], ordered by start, then end.
     */
    public List<Chunk> chunksStartingIn(String type, int from, int to) {
        List<Chunk> chunks = chunksByType.get(type);
        // An unknown type or an empty range yields an empty, immutable list.
        if (chunks == null || from > to) {
            return Collections.emptyList();
        }
        int lo = 0;
        int hi = chunks.size();
        // Lower-bound binary search for the first chunk whose start is at least from.
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (chunks.get(mid).start < from) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        int end = lo;
        // The forward scan stops at the first start beyond to; with starts [2, 5, 5, 9], from 5
        // and to 8 give indexes 1 to 3, so two chunks.
        while (end < chunks.size() && chunks.get(end).start <= to) {
            end++;
        }
        // A view of the index list, not a copy, so callers must not modify it.
        return chunks.subList(lo, end);
    }
}
