package com.dorsadex.nlp.uima.annotator.ie.sequence.viterbi;

import com.dorsadex.nlp.uima.annotator.ie.sequence.Outcome;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * best path through probabilistic graph
 */
public abstract class Viterbi {

    /**
     * Viterbi trellis cell requires string state and its probabilistic value to proceed
     */
    protected static class Node {
        /**
         * state holds the best predecessor tag, not the cell's own tag. score is the best summed
         * path score ending in this cell.
         */
        private String state;
        private Double score;

        public Node(String state, Double score) {
            this.state = state;
            this.score = score;
        }

        public String getState() {
            return state;
        }

        public Double getScore() {
            return score;
        }
    }

    /**
     * inputScores list must be adjusted to such notation
     * { classNameA -> probabilityA,
     *     classNameB -> probabilityB,
     *           ......
     *     classNameN -> probabilityN
     * }
     * @return correct sequence of states
     */
    public List<Outcome> process(List<Map<String, Double>> inputScores) {

        // backtrack reuses this cursor and walks it back with previous() from where the loop below
        // leaves it.
        ListIterator<Map<String, Double>> inputCursor = getInputIterator(inputScores);

        // initialize with base values
        Map<String, Node> prevScores = initialPrevScores();

        // use output list as trellis: all nodes are kept here
        List<Map<String, Node>> trellisList = new ArrayList<>();

        double defaultValue = getDefaultValue();
        String defaultState = getDefaultState();

        // colude embedded scores of current state with precedent ones to determine best path
        Map<String, List<String>> correctPrecedentMoves = getCorrectPrecedentMoves();

        // The loop adds one trellis column per input. Scores are combined by addition along the
        // path, not multiplication.
        while (inputCursor.hasNext()) {
            // get current state
            Map<String, Double> currScores = inputCursor.next();

            // prepare nodes' container
            Map<String, Node> newScores = new HashMap<>();

            for (Map.Entry<String, List<String>> movement: correctPrecedentMoves.entrySet()) {

                // save parameters of best move - target state, its name and score
                Node target = new Node( defaultState, defaultValue );

                // current activation value of state
                String currState = movement.getKey();
                // A tag missing from the input map gets the default value, which keeps it off the
                // best path.
                double currValue = currScores.getOrDefault( currState, defaultValue );

                // lookup for existing destinations to currptly processed one
                for (String prevState: movement.getValue()) {

                    // Every predecessor must be a key of initialPrevScores and of
                    // getCorrectPrecedentMoves. Otherwise this is null and getScore() throws
                    // NullPointerException.
                    Node prevStateNode = prevScores.get(prevState);

                    //state = (sum of current value && sum of score of path on the this state)
                    double combinedScore = prevStateNode.getScore() + currValue;

                    // store it if path is better than existing path
                    if (combinedScore > target.getScore()) {
                        // The comparison is strict, so on a tie the first predecessor in list
                        // order wins. If no predecessor beats the default, the cell keeps the
                        // default state and value.
                        target = new Node(prevState, combinedScore);
                    }
                }

                newScores.put(currState, target);
            }

            // store currently determined paths to the trellis
            prevScores = newScores;
            trellisList.add(prevScores);
        }

        // Empty input leaves the trellis empty, and backtrack then throws
        // IndexOutOfBoundsException on get(-1).
        return getOutputList(backtrack(trellisList, inputCursor));
    }

    /**
     * Forward with collisions override their sum
     * @param inputs scores to process
     * @return list of comnputed based on input scores output
     */
    private List<Map<String, Node>> computeTrellis(ListIterator<Map<String, Double>> inputs) {
        // initialize with base values

        Map<String, Node> prevScores = initialPrevScores();

        // use output list as trellis: all nodes are kept here
        List<Map<String, Node>> trellisList = new ArrayList<>();

        double defaultValue = getDefaultValue();
        String defaultState = getDefaultState();

        // colude embedded scores of current state with precedent ones to determine best path
        Map<String, List<String>> correctPrecedentMoves = getCorrectPrecedentMoves();

        while (inputs.hasNext() ) {
            // get current state
            Map<String, Double> currScores = inputs.next();

            // prepare nodes' container
            Map<String, Node> newScores = new HashMap<>();

            for (Map.Entry<String, List<String>> movement: correctPrecedentMoves.entrySet()) {

                // save parameters of best move - target state, its name and score
                Node target = new Node( defaultState, defaultValue );

                // current activation value of state
                String currState = movement.getKey();
                double currValue = currScores.getOrDefault( currState, defaultValue );

                // lookup for existing destinations to currently processed one
                for (String prevState: movement.getValue()) {

                    Node prevStateNode = prevScores.get(prevState);

                    //state = (sum of current value && sum of score of path on this state)
                    double combinedScore = prevStateNode.getScore() + currValue;

                    // store it if path is better than existing path
                    if (combinedScore > target.getScore()) {
                        target = new Node(prevState, combinedScore);
                    }
                }

                newScores.put(currState, target);
            }

            // store currently determined paths to the trellis
            prevScores = newScores;
            trellisList.add(prevScores);
        }

        return trellisList;
    }

    /**
     * Backtracking requires per-state map of values to use them as scores for backward path
     * as far as basic text-processing algorithm should not be broken
     * scoreCursor restores values from them. Knowledge of roadmap means all states are known in advance,
     * so trellis allows us to determine which state is/has been needed at which iteration
     *
     * @param trellis trellis of values to unground estimated values from
     * @param scoreCursor values to put into calculated from trellis states
     * @return best sequence of states with their probabilities
     */
    private static List<Outcome> backtrack(List<Map<String, Node>> trellis, ListIterator<Map<String, Double>> scoreCursor) {

        // find best state in the last iteration
        String state = trellis.get(trellis.size() - 1).entrySet().stream()
                .max(Map.Entry.comparingByValue(Comparator.comparing(Node::getScore)))
                .orElseThrow(() -> new RuntimeException("No best state found")).getKey();

        int trellisPosition = trellis.size() - 1;

        // store it into state chain
        List<Outcome> outcomes = new ArrayList<>();

        // The cursor stands after the last input, so previous() yields inputs last-first. Outcomes
        // come out in reverse of the cursor's direction.
        if (scoreCursor.hasPrevious()) {
            outcomes.add( new Outcome(state, scoreCursor.previous().get(state)) );
        }

        // Each step moves one trellis column back. scores.get gives a null outcome score when the
        // tag is absent from that input.
        while (scoreCursor.hasPrevious()) {
            Map<String, Double> scores = scoreCursor.previous();
            // track back through trellis
            Node lastNode = trellis.get(trellisPosition).get(state);
            state = lastNode.state;
            outcomes.add(new Outcome(state, scores.get(state)));

            trellisPosition--;
            
        }

        return outcomes;
    }
    
    /**
     * The empty state marks a cell with no usable predecessor.
     */
    protected String getDefaultState() { return ""; };

    /**
     * This is the lowest finite double, not negative infinity. For scores of ordinary size,
     * blocked paths summed onto it do not rise above it, so the strict comparison does not pick
     * them.
     */
    protected Double getDefaultValue() { return -Double.MAX_VALUE; };

    /**
     * Must hold a node for every tag used as a predecessor. A usable start scores 0.0 and a
     * blocked one the default value.
     */
    protected abstract Map<String, Node> initialPrevScores();

    /**
     * landscape of possible path, should be overrided to support buildup of specific patterns and custom routes
     * @return map of moves possible from each state
     */
    protected abstract Map<String, List<String>> getCorrectPrecedentMoves();

    /**
     * Sets the direction of decoding. The returned iterator must support previous() after
     * hasNext() is exhausted, because backtrack walks it back.
     */
    protected abstract ListIterator<Map<String, Double>> getInputIterator(List<Map<String, Double>> scores);

    /**
     * Receives outcomes in reverse of iteration order and must return them in text order.
     */
    protected abstract List<Outcome> getOutputList(List<Outcome> outcomes);
}
