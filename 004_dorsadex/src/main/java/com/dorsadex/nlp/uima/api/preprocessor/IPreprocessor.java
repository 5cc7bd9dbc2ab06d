/*
 * Contract for transforming a raw document text into the text that is then parsed.
 */
package com.dorsadex.nlp.uima.api.preprocessor;

/**
 * Rewrites a document text before it is parsed.
 */
public interface IPreprocessor {

    String process(String text);
}
