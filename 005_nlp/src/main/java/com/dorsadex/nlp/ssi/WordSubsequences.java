/*
 * Supplies a text's candidate phrases: every run of up to maxSeqLength tokens split by the regex
 * sep, longest first, via Utils.getWordCombinations.
 */
package com.dorsadex.nlp.ssi;

public class WordSubsequences implements PretenderBuilder {
    private String sep;
    private int maxSeqLength;

    WordSubsequences(String sep, int maxSeqLength) {
        this.sep = sep;
        this.maxSeqLength = maxSeqLength;
    }

    @Override
    public Iterable<String> get(String text) {
        return Utils.getWordCombinations(text, sep, maxSeqLength);
    }
}
