/*
 * Exposes the library's Cosine through this interface, using its inherited similarity method
 * unchanged.
 */
package com.dorsadex.vds.nlp.similarity.impl;

import com.dorsadex.vds.nlp.similarity.StringSimilarity;

/**
 * java-string-similarity's Cosine; its similarity lies in [0,1].
 */
public class Cosine extends info.debatty.java.stringsimilarity.Cosine implements StringSimilarity {

    private static final long serialVersionUID = 1L;
}
