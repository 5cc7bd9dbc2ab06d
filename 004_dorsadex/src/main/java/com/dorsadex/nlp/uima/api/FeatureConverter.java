/*
 * A one-step conversion hook: process takes no arguments and returns nothing.
 */
package com.dorsadex.nlp.uima.api;

/**
 * Converts unified feature files into the input of one learner.
 */
public interface FeatureConverter {

    void process();
}
