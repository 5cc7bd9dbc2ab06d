package com.dorsadex.nlp.uima.fe.tfidf;

import com.dorsadex.mlbridge.instance.Instance;

import java.io.IOException;
import java.net.URI;

/**
 * An extractor whose state is learned from instances, then saved and later loaded instead of
 * retrained.
 */
public interface TrainableFeatureExtractor<O> {

    void train(Iterable<Instance<O>> instances);

    /**
     * @param uri location the trained state is written to.
     * @throws IOException If an I/O error occurs.
     */
    void save(URI uri) throws IOException;

    /**
     * @param uri location the trained state is read from.
     * @throws IOException If an I/O error occurs.
     */
    void load(URI uri) throws IOException;
}
