/*
 * Decodes BIESO tag sequences with Viterbi, reading tokens front to back. It supplies the start
 * scores, the allowed previous-state table and the output order. The constructor's begin and end
 * tags let a subclass swap the roles of B and E.
 */
package com.dorsadex.nlp.uima.annotator.ie.sequence.viterbi;

import com.dorsadex.nlp.uima.annotator.ie.sequence.Outcome;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class OpenEndedBiesoViterbi extends Viterbi {

	/**
	 * Tag used as the chunk opener in the start scores and the move table; the reversed subclass
	 * sets it to "E".
	 */
	private String beginTag;
	private String endTag;
	
	public OpenEndedBiesoViterbi() {
		this.beginTag = "B";
		this.endTag = "E";
	}

	protected OpenEndedBiesoViterbi(String beginTag, String endTag) {
		super();
		this.beginTag = beginTag;
		this.endTag = endTag;
	}


	@Override
    protected Map<String, Node> initialPrevScores() {
        List<String> keys = Arrays.asList("B", "I", "E", "S", "O");

        Map<String, Node> scores = new HashMap<>();

        for (String key: keys) {
            if ("I".equals(key) || beginTag.equals(key)) {
                scores.put(key, new Node(getDefaultState(), getDefaultValue()));
            } else {
                scores.put(key, new Node(getDefaultState(), 0.0));
            }
        }

        return scores;
    }
	
	@Override
	protected Map<String, List<String>> getCorrectPrecedentMoves() {
        Map<String, List<String>> correctPrecedentMoves = new HashMap<>();
        correctPrecedentMoves.put(beginTag, Arrays.asList(endTag, "S", "O"));
        correctPrecedentMoves.put("I", Arrays.asList(beginTag, "I"));
        correctPrecedentMoves.put(endTag, Arrays.asList(beginTag, "I"));
        correctPrecedentMoves.put("S", Arrays.asList(endTag, "S", "O"));
        correctPrecedentMoves.put("O", Arrays.asList("I", endTag, "S", "O"));
        
        return correctPrecedentMoves;
	}

	/**
	 * iterate forward for Viterbi algorithm
	 */
	@Override
	protected ListIterator<Map<String, Double>> getInputIterator(List<Map<String, Double>> scores) {
		return scores.listIterator();
	}

	/**
	 * reverse as forward iterated
	 */
	@Override
	protected List<Outcome> getOutputList(List<Outcome> outcomes) {
		// Backtracking collects outcomes from the last token to the first, so a forward pass must
		// be reversed here.
		Collections.reverse(outcomes);
		return outcomes;
	}
}
