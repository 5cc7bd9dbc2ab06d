/*
 * Contract for turning per-token label score maps into a sequence of outcomes.
 */
package com.dorsadex.nlp.uima.annotator.ie.sequence;

import java.util.List;
import java.util.Map;

public interface SequenceOfTagsProcessor {

    List<Outcome> process(List<Map<String, Double>> input);
}
