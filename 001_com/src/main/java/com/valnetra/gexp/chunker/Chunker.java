/*
 * Contract for a stage that proposes new chunks for a text from what it can already see there.
 */
package com.valnetra.gexp.chunker;

import java.util.Collection;

/**
 * Finds chunks in a text; the chunks found refer to the given text but are not added to it.
 */
@FunctionalInterface
public interface Chunker {

    Collection<Chunk> chunk(TextWithChunks text);
}
