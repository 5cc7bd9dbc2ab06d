package com.dorsadex.vds.nlp.similarity.impl;

import com.dorsadex.vds.nlp.similarity.StringSimilarity;

/**
 * java-string-similarity's SorensenDice; its similarity lies in [0,1].
 */
public class SorensenDice extends info.debatty.java.stringsimilarity.SorensenDice implements StringSimilarity {

    private static final long serialVersionUID = 1L;
}
