/*
 * Scores a string; callers read any negative result as no match.
 */
package com.dorsadex.nlp.ssi;

public interface Checker {
    int check(String s);
}
