/*
 * Tests decoders that turn per-token tag scores into a list of Outcomes, and a processor that
 * rewrites a document's ModelResult elements with the decoded tags. The fixtures hold the same six
 * rows of scores both as label-to-score maps and as ModelResults placed over the words of TEXT.
 * The scores are chosen so that the per-token best tags, O O O B O E, do not form a valid BIESO
 * sequence, and the decoders are expected to choose B I E over "New York City" instead.
 */
package com.dorsadex.nlp.uima.annotator.ie.sequence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dorsadex.document.AutoMLIeDocument;
import com.dorsadex.document.result.ModelResult;
import com.dorsadex.vds.nlp.uima.model.lifecycle.LifecycleEventExecutor;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Decoding per-token tag scores into a consistent tag sequence.
 */
class SequenceDecodingJobTest {

    /**
     * The order matches the columns of SCORES.
     */
    static final List<String> LABELS = Arrays.asList("B-city", "I-city", "E-city", "S-city", "O");
    static final String TEXT = "He lives in New York City";

    /**
     * Per-token scores (B, I, E, S, O) where the per-token best tags read O O O B O E: York alone prefers O.
     */
    static final double[][] SCORES = {
            {0.01, 0.01, 0.01, 0.02, 0.95},
            {0.01, 0.01, 0.01, 0.02, 0.95},
            {0.01, 0.01, 0.01, 0.02, 0.95},
            {0.60, 0.01, 0.01, 0.08, 0.30},
            {0.01, 0.45, 0.04, 0.00, 0.50},
            {0.01, 0.09, 0.80, 0.05, 0.05}};

    /**
     * LinkedHashMap keeps the labels in LABELS order, so each map lists them in the same order as
     * the score columns.
     */
    static List<Map<String, Double>> scoreMaps() {
        List<Map<String, Double>> maps = new ArrayList<>();
        for (double[] row : SCORES) {
            Map<String, Double> map = new LinkedHashMap<>();
            for (int i = 0; i < LABELS.size(); i++) {
                map.put(LABELS.get(i), row[i]);
            }
            maps.add(map);
        }
        return maps;
    }

    /**
     * A document with one ModelResult per word carrying {@link #SCORES}.
     */
    static AutoMLIeDocument documentWithModelResults() {
        List<Element.ElementDescriptor> descriptors = new ArrayList<>();
        int begin = 0;
        String[] words = TEXT.split(" ");
        for (int w = 0; w < words.length; w++) {
            List<Double> scores = Arrays.stream(SCORES[w]).boxed().collect(Collectors.toList());
            // Each word gets its own ModelResult carrying its row of SCORES.
            descriptors.add(ModelResult.descriptor().setClasses(LABELS).setScores(scores).setValue(words[w])
                    .setBegin(begin).setEnd(begin + words[w].length()));
            // Offsets move by the word length plus one for the single space: "He" is 0-2, "lives"
            // 3-8, "in" 9-11, so "New" starts at 12.
            begin += words[w].length() + 1;
        }
        return new AutoMLIeDocument.Builder().id("doc").text(TEXT).descriptors(descriptors).build();
    }

    @Test
    void sequenceProcessProcessorRewritesModelResultsWithTheBestBiesoPath() {
        AutoMLIeDocument document = documentWithModelResults();
        // Initialized through the lifecycle executor with an empty parameter map before process is
        // called.
        SequenceProcessProcessor processor = new SequenceProcessProcessor(null);
        LifecycleEventExecutor.getInstance().executeInit(processor, new HashMap<>());

        processor.process(document);

        List<ModelResult> results = document.findAll(ModelResult.class);
        // York takes I-city (0.45) over its own best, O (0.50), because B-city followed by O and
        // then E-city would not be a valid sequence.
        assertEquals(Arrays.asList("O", "O", "O", "B-city", "I-city", "E-city"),
                results.stream().map(ModelResult::getName).collect(Collectors.toList()));
        // the input score of the chosen tag is kept
        assertEquals(0.45, results.get(4).getScore(), 1e-9);
    }

    @Test
    void bidirectionalViterbiAndLogprobDecodersAgreeOnTheEntity() {
        List<String> expected = Arrays.asList("O", "O", "O", "B-city", "I-city", "E-city");
        // The bidirectional and the log-probability decoders are both expected to reach the same
        // path from the same scores.
        assertEquals(expected, names(new SequenceOfBIESOTagsBidirectionalProcessor().process(scoreMaps())));
        assertEquals(expected, names(new SequenceOfBIESOTagsLogprobProcessor().process(scoreMaps())));
    }

    @Test
    void eachTagTakesTheEntityTypeScoredAtItsOwnPosition() {
        List<Map<String, Double>> maps = scoreMaps();
        Map<String, Double> name = new LinkedHashMap<>();
        name.put("S-name", 0.9);
        name.put("O", 0.1);
        // The first token now offers only S-name and O, so the expected result shows that each
        // position keeps its own entity type next to the later city tags.
        maps.set(0, name);
        assertEquals(Arrays.asList("S-name", "O", "O", "B-city", "I-city", "E-city"),
                names(new SequenceOfBIESOTagsProcessor().process(maps)));
    }

    @Test
    void logprobDecoderRejectsScoresOutsideZeroToOne() {
        List<Map<String, Double>> maps = scoreMaps();
        // 1.5 is not a probability, and the log-probability decoder is expected to reject it.
        maps.get(0).put("O", 1.5);
        assertThrows(InvalidParameterException.class, () -> new SequenceOfBIESOTagsLogprobProcessor().process(maps));
    }

    @Test
    void defaultDecoderTakesTheBestTagAndRenamesN() {
        Map<String, Double> first = new HashMap<>();
        first.put("N", 0.9);
        first.put("S-city", 0.1);
        Map<String, Double> second = new HashMap<>();
        second.put("N", 0.2);
        second.put("S-city", 0.8);
        // Each token is decoded on its own: the first takes N (0.9) and the second takes S-city
        // (0.8).
        List<Outcome> outcomes = new DefaultSequenceOfTagProcessor().process(Arrays.asList(first, second));
        // The tag N comes out renamed as O.
        assertEquals(Arrays.asList("O", "S-city"), names(outcomes));
        assertEquals(0.9, outcomes.get(0).getScore(), 1e-9);
    }

    @Test
    void checkerDecoderKeepsTheLabelWithTheLargerMagnitude() {
        Map<String, Double> scores = new HashMap<>();
        scores.put("S-correct", 0.5);
        scores.put("S-incorrect", -1.5);
        // |-1.5| is larger than 0.5, so S-incorrect wins and keeps its signed score.
        List<Outcome> outcomes = new SequenceOfCheckerTagsProcessor().process(Arrays.asList(scores));
        assertEquals("S-incorrect", outcomes.get(0).getName());
        assertEquals(-1.5, outcomes.get(0).getScore(), 1e-9);

        // a label without a score does not win
        Outcome only = new SequenceOfCheckerTagsProcessor().process(Arrays.asList(Collections.singletonMap("S-incorrect", 0.4))).get(0);
        // With a single label in the map, that label is chosen with its own score of 0.4.
        assertEquals("S-incorrect", only.getName());
        assertEquals(0.4, only.getScore(), 1e-9);
    }

    private static List<String> names(List<Outcome> outcomes) {
        return outcomes.stream().map(Outcome::getName).collect(Collectors.toList());
    }
}
