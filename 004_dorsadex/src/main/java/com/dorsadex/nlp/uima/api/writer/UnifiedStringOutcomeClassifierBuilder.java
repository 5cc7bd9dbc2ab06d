package com.dorsadex.nlp.uima.api.writer;

import com.dorsadex.nlp.uima.liblinear.LibLinearStringOutcomeClassifierBuilder;

/**
 * The liblinear builder for training sets converted from unified feature files.
 */
public class UnifiedStringOutcomeClassifierBuilder extends LibLinearStringOutcomeClassifierBuilder {
}
