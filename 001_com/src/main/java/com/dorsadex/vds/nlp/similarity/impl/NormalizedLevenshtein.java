/*
 * Exposes the library's NormalizedLevenshtein through this interface, using its inherited
 * similarity method unchanged.
 */
package com.dorsadex.vds.nlp.similarity.impl;

import com.dorsadex.vds.nlp.similarity.StringSimilarity;

/**
 * java-string-similarity's NormalizedLevenshtein; its similarity lies in [0,1].
 */
public class NormalizedLevenshtein extends info.debatty.java.stringsimilarity.NormalizedLevenshtein implements StringSimilarity {

    private static final long serialVersionUID = 1L;
}
