/*
 * Shared string and numeric constants for the checker model, plus a helper that derives its field
 * code.
 */
package com.dorsadex.nlp.uima.util.checker;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * Constants for the checker model
 */
public final class CheckerConstants {
    /**
     * These outcome values are the S- single-tag forms of CORRECT and INCORRECT.
     */
    public static final String CORRECT_OUTCOME_VALUE = "S-correct";
    public static final String INCORRECT_OUTCOME_VALUE = "S-incorrect";
    public static final String CORRECT = "correct";
    public static final String INCORRECT = "incorrect";

    public static final String FIELD_NAME_SUFFIX = "-checker-model";

    private CheckerConstants() {
    }

    /**
     * Appends the suffix, so "date" gives "date-checker-model".
     */
    public static String getCheckerModelFieldCode(String origFieldName) {
        return origFieldName + FIELD_NAME_SUFFIX;
    }

    /**
     * The weight flags spell out the two outcome values literally, so renaming those constants
     * does not update them; the list is one mutable ArrayList shared by every caller.
     */
    public static final List<String> CHECKER_MODEL_DEFAULT_TRAIN_ARGUMENTS = Lists.newArrayList("-s", "2", "-q", "-c", "0.005", "-wS-correct", "1", "-wS-incorrect", "100", "-Name");

    public static final double DEFAULT_PRECISION_THRESHOLD = 0.85;
}
