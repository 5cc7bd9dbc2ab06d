package com.dorsadex.nlp.uima.annotator.ie.sequence.viterbi;

import com.dorsadex.nlp.uima.annotator.ie.sequence.Outcome;

import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.commons.collections4.iterators.ReverseListIterator;

/**
 * Decodes the same tags right to left. Swapping the begin and end tags makes E open an entity and
 * B close it.
 */
public class OpenEndedReversedBiesoViterbi extends OpenEndedBiesoViterbi {

	public OpenEndedReversedBiesoViterbi() {
		super("E", "B");
	}

	/**
	 * iterate backwards for Viterbi algorithm
	 */
	@Override
	protected ListIterator<Map<String, Double>> getInputIterator(List<Map<String, Double>> scores) {
		return new ReverseListIterator<Map<String, Double>>(scores);
	}
	
	/**
	 * already reversed within Viterbi loop, no need to reverse more
	 */
	@Override
	protected List<Outcome> getOutputList(List<Outcome> outcomes) {
		return outcomes;
	}
}
