/*
 * Exposes the library's Jaccard through this interface, using its inherited similarity method
 * unchanged.
 */
package com.dorsadex.vds.nlp.similarity.impl;

import com.dorsadex.vds.nlp.similarity.StringSimilarity;

/**
 * java-string-similarity's Jaccard; its similarity lies in [0,1].
 */
public class Jaccard extends info.debatty.java.stringsimilarity.Jaccard implements StringSimilarity {

    private static final long serialVersionUID = 1L;
}
