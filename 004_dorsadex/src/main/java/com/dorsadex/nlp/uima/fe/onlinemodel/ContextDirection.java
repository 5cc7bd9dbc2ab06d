/*
 * Side of a focus element from which LineTokenOcrFE gathers context tokens.
 */
package com.dorsadex.nlp.uima.fe.onlinemodel;

public enum ContextDirection {
    LEFT, RIGHT
}
