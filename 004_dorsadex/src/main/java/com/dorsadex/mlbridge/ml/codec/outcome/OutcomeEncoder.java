/*
 * Declares a two-way outcome mapping in which decode undoes encode. finalizeOutcomeSet closes the
 * set of outcomes and is given the training directory.
 */
package com.dorsadex.mlbridge.ml.codec.outcome;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

/**
 * Maps outcomes to a learner's labels and back.
 *
 * @param <O> outcome type
 * @param <E> encoded outcome type
 */
public interface OutcomeEncoder<O, E> extends Serializable {

    E encode(O outcome);

    O decode(E encodedOutcome);

    void finalizeOutcomeSet(File trainingDirectory) throws IOException;
}
