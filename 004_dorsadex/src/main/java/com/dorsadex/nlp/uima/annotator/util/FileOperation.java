package com.dorsadex.nlp.uima.annotator.util;

/**
 * File operations available when working with temp storage.
 */
public enum FileOperation {
    DELETE,
    MOVE,
    COPY,
    COPY_OPTIONAL
}
