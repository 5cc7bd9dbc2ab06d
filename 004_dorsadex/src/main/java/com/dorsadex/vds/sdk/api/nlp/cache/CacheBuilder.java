package com.dorsadex.vds.sdk.api.nlp.cache;

import com.dorsadex.vds.sdk.api.nlp.model.Element;

/**
 * Registers the covered/covering queries a component makes, so that a document can index them.
 */
public interface CacheBuilder {

    /**
     * Covered-type elements inside covering-type elements: serves findCovered(covered, c) and
     * findAllCovered(covering, covered).
     */
    CacheBuilder covered(Class<? extends Element> covered, Class<? extends Element> covering);

    /**
     * Serves findCovering(covering, x) for covered-type elements x.
     */
    CacheBuilder covering(Class<? extends Element> covered, Class<? extends Element> covering);

    /**
     * Both directions.
     */
    CacheBuilder bidirectional(Class<? extends Element> covered, Class<? extends Element> covering);
}
