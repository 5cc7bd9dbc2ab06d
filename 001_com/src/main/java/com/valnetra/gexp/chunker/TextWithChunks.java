/*
 * Keeps a string together with a sorted set of the chunks marked on it. It is exposed as a
 * Collection so that a chunker's results can be added in bulk with addAll. Iteration and the query
 * methods follow Chunk's ordering of start, end, then type.
 */
package com.valnetra.gexp.chunker;

import com.google.common.base.Objects;

import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class TextWithChunks extends AbstractCollection<Chunk> {

    final public String text;

    public TextWithChunks(String text) {
        this.text = text;
    }

    /**
     * Copies the chunk references into this object's own set, so later additions here leave the
     * source's set unchanged; the copied chunks still point to their original text.
     */
    public TextWithChunks(TextWithChunks other) {
        this.text = other.text;
        this.chunks.addAll(other.chunks);
    }

    public Stream<Chunk> chunksByTypeOrdered(String type) {
        return chunks.stream().filter((ch) -> ch.type.equals(type));
    }

    /**
     * Builds a new TreeSet, so changes to the result do not reach this text.
     */
    public SortedSet<Chunk> retrieveChunksByTypeOrdered(Set<String> markTypes) {
        return chunks.stream().filter((ch) -> markTypes.contains(ch.type)).collect(Collectors.toCollection(TreeSet::new));
    }

    @Override
    public Iterator<Chunk> iterator() {
        return chunks.iterator();
    }

    @Override
    public int size() {
        return chunks.size();
    }

    /**
     * AbstractCollection.add throws UnsupportedOperationException, and its addAll calls add, so
     * bulk adding depends on this override.
     */
    public boolean add(Chunk chunk) {
        return chunks.add(chunk);
    }

    public String getContent() {
        return text;
    }

    /**
     * Returns the live set, so callers' changes show up here.
     */
    public SortedSet<Chunk> getChunks() {
        return chunks;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof TextWithChunks))
            return false;
        TextWithChunks cother = (TextWithChunks) other;
        if (!com.google.common.base.Objects.equal(text, cother.text)
                || !com.google.common.base.Objects.equal(chunks, cother.chunks))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        return com.google.common.base.Objects.hashCode(text, chunks);
    }


    /**
     * Initialised at declaration, which runs before either constructor body, so the copy
     * constructor can fill it.
     */
    private SortedSet<Chunk> chunks = Chunkers.newSet();
}
