package com.valnetra.gexp.chunker;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Chunkers {

    private Chunkers() {
    }  // static only

    /**
     * Combines chunkers in stages: each stage sees the chunks found by the earlier ones.
     */
    public static Chunker pipeline(Chunker ... steps) {
        // Stages run on a copy, so the caller's text is left unchanged; the result holds only
        // chunks the stages found, and they refer to the copy.
        return (TextWithChunks text) -> {
            Collection<Chunk> res = newSet();
            TextWithChunks chunkedText = new TextWithChunks(text);
            for (Chunker step : steps) {
                Collection<Chunk> stepRes = step.chunk(chunkedText);
                res.addAll(stepRes);
                chunkedText.addAll(stepRes);
            }
            return res;
        };
    }

    /**
     * A regular expression-based detector: the given group of every match of the regular
     * expression is marked as a chunk of the given type.
     */
    public static Chunker regexp(String chunkerName, String pattern, int group) {
        return new Chunker() {
            Pattern expr = Pattern.compile(pattern);
            @Override
            public final Collection<Chunk> chunk(TextWithChunks text) {
                Collection<Chunk> res = newSet();
                // A group that takes no part in a match gives offsets of -1.
                for (Matcher matcher = expr.matcher(text.text); matcher.find(); ) {
                    res.add(new Chunk(text, chunkerName, matcher.start(group), matcher.end(group)));
                }
                return res;
            }
        };
    }
    public static Chunker regexp(String chunkerName, String pattern) {
        return regexp(chunkerName, pattern, 0);
    }

    public static void execute(Chunker chunker, TextWithChunks text) {
        // Unlike pipeline, this adds the chunks to the given text itself.
        text.addAll(chunker.chunk(text));
    }

    public static SortedSet<Chunk> newSet() {
        return new TreeSet<>();
    }

    /**
     * A newline becomes the two characters backslash and n, a carriage return backslash and r.
     */
    public static String replaceEol(String text) {
        return text.replaceAll("\n", "\\\\n").replaceAll("\r", "\\\\r");
    }
}
