/*
 * Drives the regex chunker pipeline the way the NER annotators do. Regexp chunkers tag typed spans
 * of a TextWithChunks, a later stage reads those chunks to build new ones, and execute writes the
 * results back into the text. Chunks come out ordered by position.
 */
package com.dorsadex.nlp.uima.util.chunk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valnetra.gexp.chunker.Chunk;
import com.valnetra.gexp.chunker.Chunker;
import com.valnetra.gexp.chunker.Chunkers;
import com.valnetra.gexp.chunker.TextWithChunks;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The regex chunker pipeline of com.valnetra.gexp.chunker as the NER annotators drive it.
 */
class ChunkersPipelineTest {

    /** A later stage that builds on the chunks of earlier stages: a Number directly followed by a Percent sign. */
    private static final Chunker RATE = text -> {
        // Chunkers.newSet supplies the sorted set a chunker returns. Chunks created here point at
        // the same text with their offsets.
        SortedSet<Chunk> res = Chunkers.newSet();
        List<Chunk> signs = text.chunksByTypeOrdered("Sign").collect(Collectors.toList());
        text.chunksByTypeOrdered("Number").forEach(number -> signs.stream()
                .filter(sign -> sign.start == number.end)
                .forEach(sign -> res.add(new Chunk(text, "Rate", number.start, sign.end))));
        return res;
    };

    private static List<String> describe(Collection<Chunk> chunks) {
        return chunks.stream().map(ch -> ch.type + "(" + ch.start + "," + ch.end + ")" + ch.getContent())
                .collect(Collectors.toList());
    }

    @Test
    void pipelineStagesSeeEarlierChunks() {
        Chunker pipeline = Chunkers.pipeline(Chunkers.regexp("Number", "\\d+(?:\\.\\d+)?"),
                Chunkers.regexp("Sign", "%"), RATE);
        TextWithChunks text = new TextWithChunks("Fee 2.5% of 100 %");

        // chunk returns the chunks of every stage, Rate included, because each stage sees the
        // chunks earlier stages found.
        Collection<Chunk> found = pipeline.chunk(text);
        assertEquals(List.of("Number(4,7)2.5", "Rate(4,8)2.5%", "Sign(7,8)%", "Number(12,15)100", "Sign(16,17)%"),
                describe(found));
        // the caller's text is left as it was
        assertEquals(0, text.size());

        Chunkers.execute(pipeline, text);
        assertEquals(5, text.size());
        Chunk rate = text.chunksByTypeOrdered("Rate").findFirst().get();
        // retrieve gives the chunks of the named types that lie inside the Rate span 4 to 8, the
        // Rate itself included.
        assertEquals(List.of("Number(4,7)2.5", "Rate(4,8)2.5%", "Sign(7,8)%"), describe(rate.retrieve("Number", "Sign", "Rate")));
        assertEquals(2, text.retrieveChunksByTypeOrdered(Collections.singleton("Sign")).size());
    }

    @Test
    void regexpMarksTheGivenGroupAndChunksOrderByPosition() {
        TextWithChunks text = new TextWithChunks("Open Mon-Fri\n9am");
        // Group index 1 makes each Day chunk cover just Mon or Fri, not the hyphen the pattern
        // also consumes. Day sorts before a Token on the same span.
        Chunkers.execute(Chunkers.regexp("Day", "(Mon|Fri)-?", 1), text);
        Chunkers.execute(Chunkers.regexp("Token", "\\w+"), text);
        assertEquals(List.of("Token(0,4)Open", "Day(5,8)Mon", "Token(5,8)Mon", "Day(9,12)Fri", "Token(9,12)Fri",
                "Token(13,16)9am"), describe(text));

        // The copy constructor gives the copy its own chunk set, so adding a Line chunk grows the
        // copy to seven while the original keeps six.
        TextWithChunks copy = new TextWithChunks(text);
        copy.add(new Chunk(copy, "Line", 0, 12));
        assertEquals(7, copy.size());
        assertEquals(6, text.size());
        assertTrue(text.getChunks().first().toString().startsWith("Chunk[Token(0,4) Open"));
        // replaceEol shows a newline as backslash and n.
        assertEquals("Open Mon-Fri\\n9am", Chunkers.replaceEol(text.getContent()));
    }
}
