/*
 * Gives each chunk the mean score of the focus elements that lie inside its span; outcomes runs
 * parallel to focusElements by index. calculateChunksScore walks the chunks in list order. For
 * each chunk, the scan of focus elements resumes at the last element found inside the previous
 * chunk, so chunks and elements are expected in positional order and one instance suits a single
 * pass. Chunks are updated in place, and the same list is returned.
 */
package com.dorsadex.nlp.uima.annotator.util;

import com.dorsadex.nlp.automl.chunking.Chunk;
import com.dorsadex.nlp.uima.annotator.ie.sequence.Outcome;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class ChunkScoreCalculator<FOCUS_T extends Element, CHUNK_TYPE extends Chunk> {
    private List<CHUNK_TYPE> scoredElements;
    private List<FOCUS_T> focusElements;
    private List<Outcome> outcomes;
    /**
     * Starts at 0 and only moves forward. It points at the last element found inside a chunk, and
     * the next chunk rechecks that element before moving on.
     */
    private int lastChunkedFocusElementIndex;

    public ChunkScoreCalculator(List<CHUNK_TYPE> scoredElements, List<FOCUS_T> focusElements, List<Outcome> outcomes) {
        this.scoredElements = scoredElements;
        this.focusElements = focusElements;
        this.outcomes = outcomes;
    }

    public List<CHUNK_TYPE> calculateChunksScore() {
        for (CHUNK_TYPE chunk : scoredElements) {
            final List<Double> scores = collectScores(chunk);
            chunk.setScore(averageScore(scores));
        }
        return scoredElements;
    }

    private List<Double> collectScores(CHUNK_TYPE chunk) {
        final List<Double> scores = new ArrayList<>();
        boolean noMoreNeededScores = false;
        // The scan stops early once an element begins after the chunk's end. Elements that come
        // before the chunk or straddle its boundary are skipped, and scanning continues.
        for (int index = lastChunkedFocusElementIndex; index < focusElements.size() && !noMoreNeededScores; ++index) {
            final FOCUS_T element = focusElements.get(index);
            if (isWithinChunk(chunk, element)) {
                // outcomes is read at the same index, so it must be at least as long as the
                // scanned part of focusElements.
                scores.add(outcomes.get(index).getScore());
                lastChunkedFocusElementIndex = index;
                continue;
            }

            // For chunk [10,20], an element beginning at 25 ends the scan, while one spanning
            // [18,22] fails containment and scanning continues.
            noMoreNeededScores = chunk.getEnd() < element.getBegin();
        }
        return scores;
    }

    private static boolean isWithinChunk(Chunk chunk, Element element) {
        // Containment is inclusive at both ends, so an element whose span equals the chunk's
        // counts as inside.
        return chunk.getBegin() <= element.getBegin() && element.getEnd() <= chunk.getEnd();
    }

    /**
     * Gives 0.0 when no element fell inside the chunk; scores 0.2, 0.4 and 0.9 average to 0.5.
     */
    private static double averageScore(List<Double> values) {
        double score = 0.0d;
        if (CollectionUtils.isNotEmpty(values)) {
            score = values.stream().mapToDouble(m -> m).average().orElse(0.0d);
        }
        return score;
    }
}
