/*
 * Extends a preprocessor with init, which receives key-value parameters once before any
 * processing.
 */
package com.dorsadex.nlp.uima.api.preprocessor;

import java.util.Map;

/**
 * A preprocessor that takes its parameters before the first call of process.
 */
public interface IParameterizedPreprocessor extends IPreprocessor {

    void init(Map<String, String> params);
}
