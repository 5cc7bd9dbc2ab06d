/*
 * Exposes the library's JaroWinkler through this interface, using its inherited similarity method
 * unchanged.
 */
package com.dorsadex.vds.nlp.similarity.impl;

import com.dorsadex.vds.nlp.similarity.StringSimilarity;

/**
 * java-string-similarity's JaroWinkler; its similarity lies in [0,1].
 */
public class JaroWinkler extends info.debatty.java.stringsimilarity.JaroWinkler implements StringSimilarity {

    private static final long serialVersionUID = 1L;
}
