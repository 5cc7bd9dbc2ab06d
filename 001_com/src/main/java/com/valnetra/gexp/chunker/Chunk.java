/*
 * Represents one typed span of a text as a half-open range of character offsets into the text's
 * content. The chunks are ordered by start, then end, then type, so that sorted sets list them in
 * reading order. retrieve reads the owning text's full chunk set to find the chunks of chosen
 * types that lie inside this span.
 */
package com.valnetra.gexp.chunker;

import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.Objects;
import java.util.SortedSet;
import java.util.stream.Collectors;

public class Chunk implements Comparable<Chunk> {

    /**
     * The owning text, which getContent and retrieve read through; equals and hashCode include it,
     * together with all of that text's chunks.
     */
    public final TextWithChunks text;
    public final String type;
    public final int start;
    /**
     * Exclusive end, passed straight to substring: in "the quick fox", start 4 and end 9 give
     * "quick".
     */
    public final int end;

    public Chunk(TextWithChunks text, String type, int start, int end) {
        this.text = text;
        this.type = type;
        this.start = start;
        this.end = end;
    }

    /**
     * Bounds are inclusive on both sides, so a chunk of a listed type with exactly this span, or
     * this chunk itself, is returned; with no types given the result is empty.
     */
    public SortedSet<Chunk> retrieve(String ... chunkTypes) {
        HashSet<String> names = Sets.newHashSet(chunkTypes);
        SortedSet<Chunk> res = Chunkers.newSet();
        Iterables.addAll(res, text.getChunks().stream().filter((ch) -> names.contains(ch.type) && ch.start >= start && ch.end <= end).collect(Collectors.toList()));
        return res;
    }

    @Override
    public int hashCode() {
        return Objects.hash(start, end, text, type);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Chunk other = (Chunk) obj;
        if (!Objects.equals(start, other.start)
                || !Objects.equals(end, other.end)
                || !Objects.equals(type, other.type)
                || !Objects.equals(text, other.text)  // danger of recursivity
            ) return false;
        return true;
    }

    @Override
    public int compareTo(Chunk other) {
        int d;

        // Start is compared first, then end, so for equal starts the shorter span sorts first:
        // (4,9) comes before (4,13).
        if ((d = start - other.start) != 0)
            return d;
        if ((d = end - other.end) != 0)
            return d;
        if ((d = type.compareTo(other.type)) != 0)
            return d;

        // Ties are broken by identity, so that distinct chunks with the same position and type
        // can coexist in a sorted set.
        d = System.identityHashCode(this) - System.identityHashCode(other);

        return d;
    }

    /**
     * String.substring throws IndexOutOfBoundsException if the span falls outside the text or
     * start exceeds end.
     */
    public String getContent() {
        return text.getContent().substring(start, end);
    }

    public String toString() {
        return new StringBuilder("Chunk[").append(type).append("(").append(start).append(",").append(end).append(") ").append(getContent()).append("]").toString();
    }
}
