/*
 * Feature extractor over focus type F whose children take elements of type I, which may differ
 * from F.
 */
package com.dorsadex.vds.nlp.fe;

import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collection;

/**
 * A feature extractor built from child extractors. The lifecycle executor passes every event on to the
 * children.
 */
public interface CompositeFeatureExtractor<F extends Element, I extends Element> extends FeatureExtractor<F> {

    Collection<FeatureExtractor<I>> getChildrenFeatureExtractors();
}
