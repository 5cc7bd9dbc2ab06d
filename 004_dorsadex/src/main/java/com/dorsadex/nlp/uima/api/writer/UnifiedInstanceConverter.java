/*
 * Parses one unified JSON line from the named file into an instance of type S, or returns empty
 * when that line is to be left out of training.
 */
package com.dorsadex.nlp.uima.api.writer;

import java.util.Optional;

/**
 * Turns one unified feature line into the instance a converter writes; empty when the line is
 * not for training.
 */
public interface UnifiedInstanceConverter<S> {

    Optional<S> convert(String jsonLine, String fileName);
}
